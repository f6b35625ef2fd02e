/*
 * Changes a cash-management batch (lote) according to the ACCION field, using native SQL on the
 * header table TCASHMANAGEMENT and its detail table TCASHMANAGEMENTDETAIL. GRABAR takes the next
 * batch number for the user and person, inserts a header with status CARGANDO... and total 0, and
 * then starts a LoadCashManagement thread. VALIDAR sets the header status and starts a
 * ValidateDataDetail thread. CANCELAR only sets the status. EJECUTAR marks the header and its
 * VALIDADO detail rows AUTORIZADO and then calls CallRPG with values taken from the first
 * TCASHMANAGEMENT record. The status updates read CPERSONA, CUSUARIO and NUMEROLOTE from the
 * detail's fields, so those fields must be set before these actions run.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.siaf.rpg.CallRPG;

import java.util.List;
import java.util.ResourceBundle;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class MaintenanceCashManagement extends MaintenanceCommand {
	
	/**
	 * Only detail rows of one batch whose ESTADO equals :new_estado are changed. The caller binds
	 * its expected current status to :new_estado, so rows in any other status are left alone.
	 */
	private static final String SQL_UPDATE_ESTADO_DETAIL_BY_ESTADO=
		" UPDATE TCASHMANAGEMENTDETAIL "+
		" SET ESTADO =:estado "+
		" WHERE CUSUARIO =:cusuario AND CPERSONA=:cpersona AND NUMEROLOTE=:lote AND ESTADO=:new_estado ";
	private static final String SQL_UPDATE_ESTADO=
		" UPDATE TCASHMANAGEMENT "+
		" SET ESTADO =:estado "+
		" WHERE CUSUARIO =:cusuario AND CPERSONA=:cpersona AND NUMEROLOTE=:lote ";
	/**
	 * The next batch number per user and person is the highest NUMEROLOTE plus one. If the pair
	 * has no rows, COALESCE turns the null into 0, giving 1. If the highest existing number is 7,
	 * the result is 8.
	 */
	private static final String SQL_NUMEROLOTE=
		" SELECT (COALESCE(MAX(NUMEROLOTE),0)+1) FROM TCASHMANAGEMENT "+
		" WHERE CUSUARIO =:cusuario AND CPERSONA=:cpersona ";
	/**
	 * Values are given by position, so their order must match the column order of TCASHMANAGEMENT.
	 * The creation time comes from the database clock through current timestamp.
	 */
	private static final String SQL_INSERT_HEADER=
		" INSERT INTO TCASHMANAGEMENT VALUES(:cpersona, :cusuario, :numerolote, :referencia, "+
		"current timestamp, :estado, :detalle, :cuenta, :moneda, :total, :tipoplanilla)";
	
	private static final String PARAM_CUSUARIO="cusuario";
	private static final String FIELD_REFERENCIA="REFERENCIA";
	private static final String FIELD_NUMEROLOTE="NUMEROLOTE";
	private static final String FIELD_CUSUARIO="CUSUARIO";
	private static final String FIELD_CPERSONA="CPERSONA";
	private static final String PARAM_CPERSONA="cpersona";
	
	/**
	 * The comparisons are exact and case-sensitive. Any other ACCION value matches no branch, and
	 * the detail is returned unchanged.
	 */
	public Detail executeNormal(Detail detail) throws Exception {
		
		Field f_accion=detail.findFieldByNameCreate("ACCION");
		String str_accion=f_accion.getValue().toString();
		if(str_accion.compareTo("GRABAR")==0)grabar(detail);
		else if(str_accion.compareTo("VALIDAR")==0)validar(detail);
		else if(str_accion.compareTo("CANCELAR")==0)cancelar(detail);
		else if(str_accion.compareTo("EJECUTAR")==0)ejecutar(detail);
		return detail;
	}
	/**
	 * Ejecuta el batch que realiza el debito y credito de las transacciones para todas las planillas
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private Detail ejecutar(Detail detail)throws Exception{
		// Both statuses are updated before the RPG program is called. The detail update moves only
		// rows that are currently VALIDADO.
		updateEstado(detail,"AUTORIZADO");
		updateEstadoDetailByEstado(detail,"AUTORIZADO","VALIDADO");
		
		ResourceBundle resource =ResourceBundle.getBundle("Siaf");
		String host = resource.getString("callrpg.hostname");
		String username = resource.getString("callrpg.username");
		String password = resource.getString("callrpg.password");

		CallRPG c = new CallRPG();
		c.setStrHostName(host);
		c.setStrUserName(username);
		c.setStrPassword(password);
		
		Table table=detail.findTableByName("TCASHMANAGEMENT");
		List<Record> list=table.getRealData();
		Record record=list.get(0);
		String cpersona=record.findFieldByName(FIELD_CPERSONA).getValue().toString().trim();
		String cusuario=record.findFieldByName(FIELD_CUSUARIO).getValue().toString().trim();
		String lote=record.findFieldByName(FIELD_NUMEROLOTE).getValue().toString().trim();
		String referencia=record.findFieldByName(FIELD_REFERENCIA).getValue().toString().trim();
		// The date is cut to its first 10 characters and the dashes are removed, so a value of the
		// form yyyy-MM-dd hh:mm becomes yyyyMMdd. A value shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		String fecha=record.findFieldByName("FECHA").getValue().toString().substring(0, 10).replaceAll("-", "").trim();
		c.execute(fecha, cpersona, cusuario, lote, referencia);
		return detail;
	}
	/**
	 * funcion para cancelar planillas
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private Detail cancelar(Detail detail)throws Exception{
		updateEstado(detail,"CANCELADO");
		return detail;
	}
	/**
	 * Valida los datos de un detalle debe pasar todas las validaciones
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private Detail validar(Detail detail)throws Exception{		
		// The status is written before the thread starts, and the method returns without waiting
		// for the validation to finish.
		updateEstado(detail,"VALIDANDO...");		
		ValidateDataDetail validateDataDetail=new ValidateDataDetail();
		validateDataDetail.setDetail(detail);
		new Thread(validateDataDetail,"ValidateDataDetail").start();
		return detail;
	}
	/**
	 * graba los datos del lote para ser leidos 1.cuenta, 2.moneda, 3.tipo persona,
	 * 4.total, 4.fecha para back date
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	private Detail grabar(Detail detail)throws Exception{
		Field f_persona=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_CPERSONA);
		String str_cpersona=f_persona.getValue().toString();
		// CPERSONA is read from a detail field, not from the record, and must parse as an integer.
		// Its string form is what the loader receives.
		int int_cpersona=BeanManager.convertObject(str_cpersona,Integer.class).intValue();
		
		Table table=detail.findTableByName("TCASHMANAGEMENT");
		List<Record> data=table.getRealData();
		Record record=data.get(0);
		String referencia=record.getValue(MaintenanceCashManagement.FIELD_REFERENCIA).toString();
		referencia=referencia.toUpperCase();
		// The reference is upper-cased and written back to the record before insertHeader reads
		// it, so the header stores the upper-case value.
		record.setValue(MaintenanceCashManagement.FIELD_REFERENCIA,referencia);
		String ctipoplanilla=record.getValue("CTIPOPLANILLA").toString();
		//actualiza el nuemero de lote
		int lote=getNumeroLote(detail.getUser(),int_cpersona);
		// NUMEROLOTE and REFERENCIA are placed on the detail here so that later status updates on
		// this detail can find this batch.
		detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_NUMEROLOTE).setValue(lote);
		detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_REFERENCIA).setValue(referencia);
		//grabando la cabecera
		if(insertHeader(detail,lote,int_cpersona,ctipoplanilla)){
			LoadCashManagement lcm=new LoadCashManagement();
			lcm.setPersona(str_cpersona);
			lcm.setCusuario(detail.getUser());
			lcm.setReferencia(referencia);
			lcm.setLote(lote);
			lcm.setDetail(detail);
			new Thread(lcm,"LoadCashManagement").start();
		}
		return detail;
	}
	/**
	 * The batch is identified by user, person and batch number, all read from detail fields. A
	 * non-numeric CPERSONA or NUMEROLOTE makes the conversion step fail before any SQL runs.
	 */
	public void updateEstado(Detail detail,String estado)throws Exception{
		SQLQuery sql=Helper.createSQLQuery(SQL_UPDATE_ESTADO);
		
		Field f_persona=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_CPERSONA);
		String str_cpersona=f_persona.getValue().toString();
		int int_cpersona=BeanManager.convertObject(str_cpersona,Integer.class).intValue();
		
		Field f_cusuario=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_CUSUARIO);
		String str_cusuario=f_cusuario.getValue().toString();
		
		Field f_lote=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_NUMEROLOTE);
		String str_lote=f_lote.getValue().toString();
		int int_lote=BeanManager.convertObject(str_lote,Integer.class).intValue();
		
		sql.setString(MaintenanceCashManagement.PARAM_CUSUARIO,str_cusuario);
		sql.setInteger(MaintenanceCashManagement.PARAM_CPERSONA,int_cpersona);
		sql.setInteger("lote",int_lote);
		sql.setString("estado",estado);
		sql.executeUpdate();		
	}
	/**
	 * Example: estado AUTORIZADO with estadoActual VALIDADO moves only the VALIDADO rows of the
	 * batch to AUTORIZADO.
	 */
	public void updateEstadoDetailByEstado(Detail detail,String estado,String estadoActual)throws Exception{
		SQLQuery sql=Helper.createSQLQuery(SQL_UPDATE_ESTADO_DETAIL_BY_ESTADO);
		
		Field f_persona=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_CPERSONA);
		String str_cpersona=f_persona.getValue().toString();
		int int_cpersona=BeanManager.convertObject(str_cpersona,Integer.class).intValue();
		
		Field f_cusuario=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_CUSUARIO);
		String str_cusuario=f_cusuario.getValue().toString();
		
		Field f_lote=detail.findFieldByNameCreate(MaintenanceCashManagement.FIELD_NUMEROLOTE);
		String str_lote=f_lote.getValue().toString();
		int int_lote=BeanManager.convertObject(str_lote,Integer.class).intValue();
		
		sql.setString(MaintenanceCashManagement.PARAM_CUSUARIO,str_cusuario);
		sql.setInteger(MaintenanceCashManagement.PARAM_CPERSONA,int_cpersona);
		sql.setInteger("lote",int_lote);
		sql.setString("estado",estado);
		sql.setString("new_estado",estadoActual);
		sql.executeUpdate();			
	}
	private int getNumeroLote(String cusuario,int cpersona)throws Exception{
		// The starting value 1 is returned if the query yields no row or an empty row.
		int lote=1;
		SQLQuery sql=Helper.createSQLQuery(SQL_NUMEROLOTE);
		sql.setString(MaintenanceCashManagement.PARAM_CUSUARIO,cusuario);
		sql.setInteger(MaintenanceCashManagement.PARAM_CPERSONA,cpersona);
		ScrollableResults rSet=sql.scroll();
		if(rSet.next()){
			Object[] array=rSet.get();
			if(array.length>0){
				lote=BeanManager.convertObject(array[0].toString(), Integer.class).intValue();
			}
		}
		rSet.close();
		return lote;
	}
	private boolean insertHeader(Detail detail,int lote,int cpersona,String ctipoplanilla)throws Exception{
		SQLQuery sql=Helper.createSQLQuery(SQL_INSERT_HEADER);
		Table table=detail.findTableByName("TCASHMANAGEMENT");
		List<Record> data=table.getRealData();
		Record record=data.get(0);
		sql.setInteger(MaintenanceCashManagement.PARAM_CPERSONA,cpersona);
		sql.setString(MaintenanceCashManagement.PARAM_CUSUARIO,detail.getUser());
		sql.setInteger("numerolote",lote);
		sql.setString("referencia",record.getValue(MaintenanceCashManagement.FIELD_REFERENCIA).toString());
		sql.setString("estado","CARGANDO...");
		sql.setString("detalle","");
		sql.setString("cuenta",record.getValue("CUENTACARGO").toString());
		sql.setString("moneda",record.getValue("CMONEDA").toString());
		sql.setString("tipoplanilla",ctipoplanilla);
		sql.setDouble("total",0);
		int result=sql.executeUpdate();
		// On success, the record gets the user and batch number that were just stored, so it
		// matches the new header.
		if(result==1){
			record.setValue(MaintenanceCashManagement.FIELD_CUSUARIO,detail.getUser());
			record.setValue(MaintenanceCashManagement.FIELD_NUMEROLOTE,lote);
			return true;
		}
		return false;
	}
	
	/**
	 * No reverse action exists, and the detail is returned as received.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
