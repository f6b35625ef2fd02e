/*
 * Finds the persons linked through tcuentaspersona to the account in the CCUENTA field and writes
 * CPERSONA, NOMBRELEGAL, TIPOIDENTIFICACION, IDENTIFICACION and NUMEROSOCIO into the Detail. The
 * query runs on the session from Helper.getAuxiliarSession with fhasta bound to
 * ApplicationDates.getDefaultExpiryTimestamp(); on failure execute closes that session and
 * rethrows.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ClientDataFinderByAccount extends QueryCommand 
{
	/**
	 * Each person column is its own scalar subquery on tpersona keyed by cp.cpersona, so a link
	 * row with no current tpersona entry yields nulls instead of being dropped. The single fhasta
	 * value filters both tables.
	 */
	public static final String CLIENT_DATA = "select\n"
			                                + "(select p.cpersona  from tpersona p where p.cpersona=cp.cpersona and p.fhasta=:fhasta) cpersona,\n"
			                                + "(select p.nombrelegal  from tpersona p where p.cpersona=cp.cpersona and p.fhasta=:fhasta) nombrelegal,\n"
			                                + "(select p.ctipoidentificacion  from tpersona p where p.cpersona=cp.cpersona and p.fhasta=:fhasta) tipoidentificacion,\n"
			                                + "(select p.identificacion  from tpersona p where p.cpersona=cp.cpersona and p.fhasta=:fhasta) identificacion,\n"
			                                + "(select p.numerosocio  from tpersona p where p.cpersona=cp.cpersona and p.fhasta=:fhasta) numerosocio\n"
			                                + "from tcuentaspersona cp  where cp.ccuenta=:acc and cp.fhasta=:fhasta" ;
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			this.process(pDetail);
			return pDetail;
		}
		catch(Exception e) {
			// Closes the auxiliary session, then rethrows the original exception so the caller
			// still sees the failure.
			Helper.getAuxiliarSession().close();
			throw e;
		}
	}

	private void process(Detail detail) throws Exception {
		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(ClientDataFinderByAccount.CLIENT_DATA);
		sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		sql.setString("acc",(String)detail.findFieldByName("CCUENTA").getValue());
		// An account linked to several persons gives several rows, and fillRegister writes the
		// same five fields each time, so the Detail keeps the last row's values. With no rows the
		// fields are never created.
		List<Object[]> l=sql.list();
        for(Object[] object:l)
            this.fillRegister(detail,object);
	}

	private void fillRegister(Detail detail,Object[] object) throws Exception {
	    detail.findFieldByNameCreate("CPERSONA").setValue(BeanManager.convertObject(object[0],String.class));
	    detail.findFieldByNameCreate("NOMBRELEGAL").setValue(BeanManager.convertObject(object[1],String.class));
	    detail.findFieldByNameCreate("TIPOIDENTIFICACION").setValue(BeanManager.convertObject(object[2],String.class));
	    detail.findFieldByNameCreate("IDENTIFICACION").setValue(BeanManager.convertObject(object[3],String.class));
	    detail.findFieldByNameCreate("NUMEROSOCIO").setValue(BeanManager.convertObject(object[4],String.class));
	 }
}
