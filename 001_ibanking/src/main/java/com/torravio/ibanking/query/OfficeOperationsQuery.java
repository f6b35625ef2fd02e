/*
 * Answers a query about operations awaiting approval for one person by running HQL queries and
 * filling tables in the shared Detail. execute reads the DETALLE field: when it is "true" it loads
 * the header of one routed operation, then that route's authorization history, then checks the
 * account balance against the header amount; otherwise it loads the status catalogue and the list
 * of operations filtered by status. Every query binds the default expiry timestamp to fhasta and
 * the request language to idioma. obtenSaldo relies on obtenOperacionesDetailHeader having filled
 * TOPERACIONESDETALLEHEADER first. createOperationTable is not called from execute; it builds the
 * two detail tables with one blank row each.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.processor.query.QueryCommand;
import com.torravio.siaf.query.BalanceQuery;
import com.torravio.siaf.query.CloseSiafQuery;
import com.torravio.siaf.query.InitSiafQuery;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * Clase que obtiene las operaciones que se tienen por aprobar en la oficina
 */
public class OfficeOperationsQuery extends QueryCommand {

	/**
	 * Reads status codes and descriptions for subsystem 18 in the request language, limited to
	 * rows whose fhasta equals the bound expiry timestamp.
	 */
	private static final String HQL_ESTADOS = " select est.pk.cestatussolicitud, est.descripcion " +
	" FROM " +
	" com.torravio.hb.persistence.soli.Tsolicitudestatus est " +
	" WHERE  " + 
	" est.pk.cidioma =:idioma and " +
	" est.pk.csubsistema = 18 and " +
	" est.pk.fhasta =:fhasta ";
	
	/**
	 * Joins route, status, transaction and user rows for one person, filtered by status with like
	 * so that "%" matches any status, sorted by route number. The 11 selected columns are matched
	 * by position to the names in obtenOperaciones.
	 */
	private static final String HQL_OPERATIONS = " SELECT " +
	" ope.pk.cusuario, ope.pk.numeroruta, ope.numeromensaje, user.emboss, ope.csubsistema_transaccion, " +
	" ope.ctransaccion, ope.versiontransaccion, tran.descripcion, ope.fingreso, ope.cestatussolicitud," +
	" est.descripcion " +
	" FROM " +
	" com.torravio.hb.persistence.soli.Tsolicitudestatus est, " +
	" com.torravio.hb.persistence.safe.Tibankingaccountinroute ope, " +
	" com.torravio.hb.persistence.trans.Transaction tran, " +
	" com.torravio.hb.persistence.safe.Tuseribanking user " +
	" WHERE " + 
	" est.pk.cidioma =:idioma and " +
	" tran.pk.cidioma =:idioma and " +
	" tran.pk.fhasta =:fhasta and " +
	" ope.pk.fhasta =:fhasta and " +
	" user.pk.fhasta =:fhasta and " +
	" est.pk.fhasta =:fhasta and " +
	" ope.csubsistema_transaccion = est.pk.csubsistema and " +
	" ope.cestatussolicitud = est.pk.cestatussolicitud and " +
	" tran.pk.csubsistema = ope.csubsistema_transaccion and " +
	" tran.pk.ctransaccion = ope.ctransaccion and " +
	" tran.pk.versiontransaccion = ope.versiontransaccion and " +
	" user.pk.cpersona = ope.cpersona and " +
	" user.pk.cpersona_compania = ope.pk.cpersona_compania and " +
	" user.cusuario = ope.pk.cusuario and " +
	" ope.cestatussolicitud like :estatusruta and " +	
	" ope.cpersona =:cpersona " + 
	" order by ope.pk.numeroruta asc ";
	
	/**
	 * Same joins as HQL_OPERATIONS plus the additional description, account, currency and amount,
	 * narrowed to a single route by person, route number and user. The 15 columns are matched by
	 * position to the names in obtenOperacionesDetailHeader.
	 */
	private static final String HQL_OPERATIONS_DETAIL_HEADER = " SELECT " +
	" ope.pk.cusuario, ope.pk.numeroruta, ope.numeromensaje, user.emboss, ope.csubsistema_transaccion, ope.ctransaccion, " +
	" ope.versiontransaccion, tran.descripcion, ope.fingreso, ope.cestatussolicitud," +
	" est.descripcion, ope.descripcionadicional, ope.ccuenta, ope.cmoneda, ope.monto " +
	" FROM " + 
	" com.torravio.hb.persistence.safe.Tibankingaccountinroute ope, " +
	" com.torravio.hb.persistence.trans.Transaction tran, " +
	" com.torravio.hb.persistence.safe.Tuseribanking user, " +
	" com.torravio.hb.persistence.soli.Tsolicitudestatus est " +
	" WHERE " + 
	" est.pk.cidioma =:idioma and " +
	" tran.pk.cidioma =:idioma and " +
	" tran.pk.fhasta =:fhasta and " +
	" ope.pk.fhasta =:fhasta and " +
	" user.pk.fhasta =:fhasta and " +
	" est.pk.fhasta =:fhasta and " +
	" ope.csubsistema_transaccion = est.pk.csubsistema and " +
	" ope.cestatussolicitud = est.pk.cestatussolicitud and " +
	" tran.pk.csubsistema = ope.csubsistema_transaccion and " +
	" tran.pk.ctransaccion = ope.ctransaccion and " +
	" tran.pk.versiontransaccion = ope.versiontransaccion and " +
	" user.pk.cpersona = ope.cpersona and " +
	" user.pk.cpersona_compania = ope.pk.cpersona_compania and " +
	" user.cusuario = ope.pk.cusuario and " +
	" ope.cpersona =:cpersona and " +
	" ope.pk.numeroruta =:numeroruta and " +
	" ope.pk.cusuario =:cusuario ";
	
	/**
	 * Lists the authorizations recorded for one route, joining the user who authorized it through
	 * cusuario_autorizacion, in ascending authorization sequence. The 10 columns are matched by
	 * position to the names in obtenOperacionesDetail.
	 */
	private static final String HQL_OPERATIONS_DETAIL = " SELECT  " +
	" ope.cpersona, ope.pk.cusuario, ope.pk.numeroruta, auto.pk.sautorizacion, auto.cusuario_autorizacion,  " +
	" auto.fautorizacion, auto.detalleautorizacion, auto.cestatussolicitud, est.descripcion, user.emboss  " +
	" FROM  " +  
	" com.torravio.hb.persistence.safe.Tibankingaccountinroute ope,  " +
	" com.torravio.hb.persistence.safe.Tibankingrouteauthorize auto, " + 
	" com.torravio.hb.persistence.safe.Tuseribanking user, " +
	" com.torravio.hb.persistence.soli.Tsolicitudestatus est " +
	" WHERE  " + 
	" est.pk.cidioma =:idioma and " +
	" auto.pk.fhasta =:fhasta and " +
	" ope.pk.fhasta =:fhasta and " +
	" user.pk.fhasta =:fhasta and " +
	" est.pk.fhasta =:fhasta and " +
	" auto.csubsistema = est.pk.csubsistema and " +
	" auto.cestatussolicitud = est.pk.cestatussolicitud and " +
	" ope.pk.cusuario = auto.pk.cusuario and  " +
	" ope.pk.numeroruta = auto.pk.numeroruta and  " +
	" ope.pk.cpersona_compania = auto.pk.cpersona_compania and  " +
	" user.cusuario = auto.cusuario_autorizacion and " +
	" user.pk.cpersona = ope.cpersona and " + 
	" ope.cpersona =:cpersona and " +
	" ope.pk.numeroruta =:numeroruta and " +
	" ope.pk.cusuario =:cusuario " +
	" order by auto.pk.sautorizacion asc ";
	
	/**
	 * metod que verifica si se requiere el detalle de los debitos o todas las operaciones por aprabar 
	 * variable que escoge la opcion
	 */
	public Detail execute(Detail detail) throws Exception {
		// The value is cast to String, so a non-String value throws ClassCastException; null or
		// anything other than exactly "true" takes the list branch.
		String detalle = (String) detail.findFieldByNameCreate("DETALLE").getValue();
        if(detalle != null && detalle.equals("true")){
        	// The header must load before obtenSaldo, which reads account and amount from its
        	// first record.
        	obtenOperacionesDetailHeader(detail);
        	obtenOperacionesDetail(detail);
        	obtenSaldo(detail);
        }else{
        	obtenEstados(detail);
        	obtenOperaciones(detail);
        }
		return detail;
	}
	
	/**
	 * método que devuelve el tipo de estados de las operaciones por aprobar
	 */
	public Detail obtenEstados(Detail detail) throws Exception { 
		// UtilHB holds the sentence and its named parameters until getScroll runs the query.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ESTADOS);

		Table table  = detail.findTableByAlias("TESTADO");				
		utilHB.setString("idioma", detail.getLanguage());
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		ScrollableResults sr = utilHB.getScroll();
		// Clearing first makes the scroll results replace, not extend, any rows already in the
		// table.
		table.clearRecords();
		// Names are given to the two selected columns by position.
		String[] array = {"CESTATUSSOLICITUD","DESCRIPCION"};
        new ScrollToPage(sr, table, array);
           
		return detail;
	}
	
	/**
	 * método que arma la respuesta con los datos el saldo del detalle de las operaciones
	 */
	public Detail obtenSaldo(Detail detail) throws Exception {
		// BalanceQuery runs between InitSiafQuery and CloseSiafQuery on the same detail.
		InitSiafQuery initSiafQuery = new InitSiafQuery();
		initSiafQuery.execute(detail);
		BalanceQuery balanceQuery = new BalanceQuery();
		Table table = detail.findTableByAlias("TOPERACIONESDETALLEHEADER");
		List data = table.getRealData();
		// Needs at least one header row; an empty header table makes get(0) throw.
		Record record = (Record) data.get(0);
		// Both values go through toString, so a null account or amount throws; the amount is then
		// parsed as a BigDecimal from that text.
		String cuenta = record.getValue("CCUENTA").toString();
		String monto = record.getValue("MONTO").toString();
		BigDecimal bg_monto  = new BigDecimal(monto);
		balanceQuery.setCuenta(cuenta);
		// BalanceQuery is expected to leave the balance in the SALDO field that is read next.
		detail = balanceQuery.execute(detail); 
        String saldo = detail.findFieldByNameCreate("SALDO").getValue().toString();
        BigDecimal bg_saldo = new BigDecimal(saldo);
        // compareTo ignores scale, so a balance of 80.0 against an amount of 80.00 gives 0 and
        // "true"; a balance of 50.00 against 80.00 gives -1 and "false".
        if(bg_saldo.compareTo(bg_monto) == -1)
        	detail.findFieldByNameCreate("BALANCEVALIDATION").setValue("false");
        else
        	detail.findFieldByNameCreate("BALANCEVALIDATION").setValue("true");
		// Runs only when every earlier step succeeded.
		CloseSiafQuery closeSiafQuery = new CloseSiafQuery();
        closeSiafQuery.execute(detail); 
		return detail;
	}
	
	
	/**
	 * metodo que arma la respuesta con el detalle de las operaciones por aprobar
	 */
	public Detail obtenOperaciones(Detail detail) throws Exception { 
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OPERATIONS);

		Table table  = detail.findTableByAlias("TOPERACIONES");
		// CPERSONA may arrive in any type that BeanManager can convert to Integer.
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
		String estatusruta = (String) detail.findFieldByNameCreate("CESTADO").getValue();
		// A missing status defaults to SOLICITADA, "ALL" becomes the like wildcard "%", and any
		// other value is used as given, so it may itself contain wildcards.
		if(estatusruta == null)
			estatusruta = RouteStatus.SOLICITADA.getStatus();
		else if(estatusruta.equals("ALL"))
			estatusruta = "%";
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("estatusruta", estatusruta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("idioma", detail.getLanguage());
		ScrollableResults sr = utilHB.getScroll();
		table.clearRecords();
		// The last name, ESTADOSOLICITUD, receives the status description, while CESTATUSSOLICITUD
		// holds the code.
		String[] array = {"CUSUARIO","NUMERORUTA","NUMEROMENSAJE","EMBOSS","CSUBSISTEMA","CTRANSACCION","VERSIONTRANSACCION","DESCRIPCION","FINGRESO","CESTATUSSOLICITUD","ESTADOSOLICITUD"};
        new ScrollToPage(sr, table, array);
           
		return detail;
	}
	
	/**
	 * método que arma la respuesta con el detalle de las cabeceras de wl debito 
	 */
	public Detail obtenOperacionesDetailHeader(Detail detail) throws Exception { 
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OPERATIONS_DETAIL_HEADER);

		Table table  = detail.findTableByAlias("TOPERACIONESDETALLEHEADER");
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
		// The route number is converted to String and then to Integer for the query bind, so a
		// value such as "12" binds as 12.
		String numeroruta = BeanManager.convertObject(detail.findFieldByNameCreate("NUMERORUTA").getValue(), String.class);
		String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
		// num_ruta is the only form of the route number passed to the query.
		Integer num_ruta = BeanManager.convertObject(numeroruta, Integer.class);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setInteger("numeroruta", num_ruta);
		utilHB.setString("cusuario", cusuario);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("idioma", detail.getLanguage());
		ScrollableResults sr = utilHB.getScroll();
		table.clearRecords();
		// Here the status code is named CESTADOSOLICITUD and its description ESTADO; obtenSaldo
		// reads CCUENTA and MONTO from this list.
		String[] array = {"CUSUARIO","NUMERORUTA","NUMEROMENSAJE","EMBOSS","CSUBSISTEMA","CTRANSACCION","VERSIONTRANSACCION","DESCRIPCION","FINGRESO","CESTADOSOLICITUD","ESTADO","DESCRIPCIONADICIONAL","CCUENTA","MONEDA","MONTO"};
		// Rows are copied by hand rather than through ScrollToPage, so all matching rows are
		// loaded without paging.
		while(sr.next()) {
		    Record record = new Record();
		    for (int j = 0; j < array.length; j++) {
		        Field field = new Field(array[j]);
		        // Value and old value both get the column value, so each record starts out
		        // unchanged.
		        field.setValue(sr.get(j));
		        field.setOldValue(sr.get(j));
		        record.addField(field);
		    }
		    table.addRecord(record);
		}
		// Closing releases the cursor once every row has been read.
		sr.close();
		// "0" marks that no further pages exist, since the loop read all rows.
		table.setHasMorePages("0");
		return detail;
	}
	
	/**
	 * metodo que arma la respuesta con el detalle de las autorizaciones que se hicieron de la operacion
	 * por aprobar seleccionda
	 */
	public Detail obtenOperacionesDetail(Detail detail) throws Exception { 
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OPERATIONS_DETAIL);

		Table table  = detail.findTableByAlias("TOPERACIONESDETALLE");
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
		String numeroruta = BeanManager.convertObject(detail.findFieldByNameCreate("NUMERORUTA").getValue(), String.class);
		String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
		// The same String-then-Integer conversion as in the header method keeps both queries bound
		// to the same route number.
		Integer num_ruta = BeanManager.convertObject(numeroruta, Integer.class);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setInteger("numeroruta", num_ruta);
		utilHB.setString("cusuario", cusuario);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("idioma", detail.getLanguage());
		ScrollableResults sr = utilHB.getScroll();
		table.clearRecords();
		// The 10 names follow the select order of HQL_OPERATIONS_DETAIL, ending with the
		// authorizing user's emboss.
		String[] array = {"CPERSONA","CUSUARIO","NUMERORUTA","SAUTORIZACION","USUARIO_AUTORIZACION","FAUTORIZACION","DETALLE_AUTORIZACION","CESTADOAUTORIZACION","ESTATUS_AUTORIZACION","EMBOSS"};
		// Each authorization row becomes a record whose value and old value are equal.
		while(sr.next()) {
		    Record record = new Record();
		    for (int j = 0; j < array.length; j++) {
		        Field field = new Field(array[j]);
		        field.setValue(sr.get(j));
		        field.setOldValue(sr.get(j));
		        record.addField(field);
		    }
		    table.addRecord(record);
		}
		sr.close();
		table.setHasMorePages("0");
		return detail;
	}
	
	
	
	
	/**
	 * método que agrega las tablas de cabecera y detalle de operaciones, cada una con un registro vacío
	 */
	public Detail createOperationTable(Detail detail) throws Exception { 
		
		// The table is marked non-financial and read-only, and requested records is set to -1.
		Table table_o  = new Table("TOPERACIONESDETALLEHEADER", "TOPERACIONESDETALLEHEADER");
        table_o.setFinancial(false);
        table_o.setReadonly(true);
        table_o.setRequestedRecords(-1);
        
        // These 13 names stop at CCUENTA, leaving out the MONEDA and MONTO fields that the header
        // query fills.
        String [] campos_o = {"CUSUARIO","NUMERORUTA","NUMEROMENSAJE","EMBOSS","CSUBSISTEMA","CTRANSACCION","VERSIONTRANSACCION","DESCRIPCION","FINGRESO","CESTADOSOLICITUD","ESTADO","DESCRIPCIONADICIONAL","CCUENTA"};
        Record record_o = new Record();
        for (String campo : campos_o) {
            Field field = new Field(campo);
            // Each field starts as an empty string rather than null.
            field.setValue("");
            record_o.addField(field);
        }
        table_o.addRecord(record_o);
        detail.addTable(table_o);
        
       
      
        
        // The detail table gets the same settings and the same 13 field names as the header table,
        // not the authorization column names.
        Table table_od  = new Table("TOPERACIONESDETALLE", "TOPERACIONESDETALLE");
        table_od.setFinancial(false);
        table_od.setReadonly(true);
        table_od.setRequestedRecords(-1);
        String [] campos_od = {"CUSUARIO","NUMERORUTA","NUMEROMENSAJE","EMBOSS","CSUBSISTEMA","CTRANSACCION","VERSIONTRANSACCION","DESCRIPCION","FINGRESO","CESTADOSOLICITUD","ESTADO","DESCRIPCIONADICIONAL","CCUENTA"};
        Record record_od = new Record();
        for (String campo : campos_od) {
            Field field = new Field(campo);
            field.setValue("");
            record_od.addField(field);
        }
        table_od.addRecord(record_od);
        detail.addTable(table_od);
        
        
		// Both tables are added to the detail before it is returned.
		return detail;
	}
}
