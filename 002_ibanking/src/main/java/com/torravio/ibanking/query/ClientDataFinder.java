/*
 * Looks up a person by the IDENTIFICACION field of the incoming Detail and writes CPERSONA,
 * IDENTIFICACION, NOMBRELEGAL, DIRECCION, TELEFONO, TIPOIDENTIFICACION, NUMEROSOCIO and
 * FECHACONTABLE back into the Detail. Both queries run on the session returned by
 * Helper.getAuxiliarSession, with fhasta bound to ApplicationDates.getDefaultExpiryTimestamp(). If
 * anything fails, execute closes that session and rethrows.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class ClientDataFinder extends QueryCommand 
{
	/**
	 * The address is the row with numerodireccion 1 and type 'DO', and the phone is the one with
	 * stelefono 1. Each is a scalar subquery column, so a person with no such row still comes
	 * back, with null in that column.
	 */
	public static final String SQL_CLIENTDATA = "select a.cpersona,a.identificacion,a.nombrelegal, (select b.direccion from tpersonadirecciones b where b.cpersona=a.cpersona and b.numerodireccion=1 "
			                                   + "and b.ctipodireccion='DO' and b.fhasta=:fhasta) direccion, "
			                                   + "(select c.numerotelefono from tpersonatelefonos c where c.cpersona=a.cpersona and c.stelefono=1 "
			                                   + "and c.fhasta=:fhasta) telefono,a.ctipoidentificacion,a.numerosocio  from tpersona a where a.identificacion=:id "
			                                   + "and fhasta=:fhasta";
	
	/**
	 * Reads fcontable for csucursal 0 only, so the same accounting date is returned whichever
	 * client is looked up.
	 */
	public static final String SQL_ACCDATE = "select fcontable from tsucursalfechacontable where csucursal=0 and fhasta=:fhasta";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			this.process(pDetail);
			return pDetail;
		}
		catch(Exception e) {
			// Closes the auxiliary session before rethrowing so a failed lookup does not leave it
			// open; on success the session is left open.
			Helper.getAuxiliarSession().close();
			throw e;
		}
	}

	private void process(Detail detail) throws Exception {
		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(ClientDataFinder.SQL_CLIENTDATA);
		sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		sql.setString("id",(String)detail.findFieldByName("IDENTIFICACION").getValue());
		// With no matching person the loop never runs and no output fields are created; with
		// several rows each one overwrites the same fields, so the last row wins.
		List<Object[]> l=sql.list();
        for(Object[] object:l)
            this.fillRegister(detail,object);
	}

	private void fillRegister(Detail detail,Object[] object) throws Exception {
	    detail.findFieldByNameCreate("CPERSONA").setValue(BeanManager.convertObject(object[0],String.class));
	    detail.findFieldByNameCreate("IDENTIFICACION").setValue(BeanManager.convertObject(object[1],String.class));
	    detail.findFieldByNameCreate("NOMBRELEGAL").setValue(BeanManager.convertObject(object[2],String.class));
	    detail.findFieldByNameCreate("DIRECCION").setValue(BeanManager.convertObject(object[3],String.class));
	    detail.findFieldByNameCreate("TELEFONO").setValue(BeanManager.convertObject(object[4],String.class));
	    detail.findFieldByNameCreate("TIPOIDENTIFICACION").setValue(BeanManager.convertObject(object[5],String.class));
	    detail.findFieldByNameCreate("NUMEROSOCIO").setValue(BeanManager.convertObject(object[6],String.class));
	    // The accounting-date query is issued again for every returned row.
	    detail.findFieldByNameCreate("FECHACONTABLE").setValue(this.getAccountingDate());
	}

	private String getAccountingDate() throws Exception {
		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(ClientDataFinder.SQL_ACCDATE);
		sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date acc=(Date)sql.uniqueResult();
		// Formats as four-digit year, two-digit month and two-digit day joined by hyphens; when
		// the query finds no row the field is set to null.
		return acc!=null?sdf.format(acc):null;
	}
	
}
