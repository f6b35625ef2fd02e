/*
 * Lists the authorizations recorded for an online-banking route (NRUTA) of a customer and company,
 * and reports the status of the route's request. process runs a native query that resolves each
 * authorizer's mapped user code and the status description in the request language, then adds one
 * TAUTORIZACIONRUTAIBANKING record per row. execute then reads the route record by key and writes
 * its translated status into the first TCUENTASENRUTAIBANKING record. Errors are reported to the
 * caller.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Clase para obtener el detalle de las autorizaciones de una ruta de ibanking
 * y el estatus de la solicitud
 */

public class OperationDetailLookUp extends QueryCommand {

	/**
	 * Selects the mapped user code, authorization sequence, status description, authorization date
	 * and detail for each authorization of the route; every FHASTA comparison uses the one expiry
	 * timestamp bound below.
	 */
	private static final String SQL_USERS = 	          
            "select\n" +
            "(select a.codigousuario  from tmapeousuarios a where\n" +
            " a.cusuario=z.cusuario_autorizacion and\n" +
            " a.cpersona_empresa=z.cpersona and\n" +
            " a.cpersona_compania=z.cpersona_compania and\n" +
            " a.fhasta=:expDate) cusuario,\n" +
            " z.sautorizacion,\n" +
            " (select b.descripcion from testatussolicitud b where\n" +
            " b.cidioma=:id and\n" +
            " b.csubsistema=z.csubsistema and\n" +
            " b.cestatussolicitud=z.cestatussolicitud and\n" +	
            " b.fhasta=:expDate) estatus,\n" +
            " z.fautorizacion,\n" +
            " z.detalleautorizacion\n" +
            " from tautorizacionrutaibanking z\n" +
            " where z.numeroruta=:nruta and\n" +
            " z.cpersona_compania=:company and\n" +
    	    " z.cpersona=:cperson and\n" +
    	    " z.fhasta=:expDate";
                         
                          			
	
	public Detail execute(Detail pDetail) throws Exception {
		// Authorization records are added first; the status is then written into record 0 of
		// TCUENTASENRUTAIBANKING, which therefore must already exist.
		process(pDetail);
		// Pone en el primer registro de la cuenta en ruta el estatus de la solicitud
		pDetail.findTableByName("TCUENTASENRUTAIBANKING").findRecordByNumber(0).findFieldByName("CESTATUS").setValue(getRequesterEstatus(pDetail));

		return pDetail;
	}

	/**
	 * createSQLQuery to construct the sql statement in execution time the parameters NRUTA,
	 * cperson (customer id) is defined in the detail
	 * @param pDetail
	 * @throws Exception
	 */
	private void process(Detail pDetail) throws Exception {

		// The query is rebuilt on every call; no state is kept on the instance.
		SQLQuery sql = Helper.createSQLQuery(SQL_USERS);

		sql.setString("id",pDetail.getLanguage());
		// NRUTA is read as text and parsed, so "15" binds route 15; non-numeric text throws
		// NumberFormatException.
		sql.setInteger("nruta",Integer.valueOf(pDetail.findFieldByNameCreate("NRUTA").getValue().toString()).intValue());
		sql.setInteger("company",pDetail.getCompany().intValue());
		sql.setInteger("cperson",Integer.valueOf(pDetail.findFieldByNameCreate("CPERSONA").getValue().toString()).intValue());		
		// The timestamp is bound once but used in the main WHERE clause and in both subqueries.
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());

		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			processByUser(pDetail, objects);
		}

	}

	private void processByUser(Detail pDetail, Object[] pObjects) throws Exception {
		// Records are appended without clearing the table, after any it already holds.
		Table table = pDetail.findTableByName("TAUTORIZACIONRUTAIBANKING");
		Record record = new Record();

		// REALUSER
		Field user = new Field("CUSUARIO", BeanManager.convertObject(pObjects[0], String.class));
		record.addField(user);

		// SAUTORIZACION
		Field sequence = new Field("SAUTORIZACION", BeanManager.convertObject(pObjects[1], Integer.class));
		record.addField(sequence);

		// ESTATUS
		Field status = new Field("ESTATUS", BeanManager.convertObject(pObjects[2], String.class));
		record.addField(status);

		// FAUTORIZACION
		Field authorizationDate;
		// An authorization without a date gets an empty FAUTORIZACION instead of formatted text.
		if (pObjects[3] != null) {
		    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		    authorizationDate = new Field("FAUTORIZACION", sd.format(BeanManager.convertObject(pObjects[3], Date.class)));
		} else {
		    authorizationDate = new Field("FAUTORIZACION", "");
		}
		record.addField(authorizationDate);

		// DETALLEAUTORIZACION
		Field authorizationDetail = new Field("DETALLEAUTORIZACION", BeanManager.convertObject(pObjects[4], String.class));
		record.addField(authorizationDetail);

		table.addRecord(record);

	}
	
	private String getRequesterEstatus(Detail pDetail) throws Exception {
		// Builds the route key from the system user, route number, company and default expiry
		// timestamp, so only the route row with that expiry is found.
		TibankingaccountinrouteKey key=new TibankingaccountinrouteKey(pDetail.findFieldByName("CUSUARIO_SISTEMA").getValue().toString(), Integer.valueOf(pDetail.findFieldByNameCreate("NRUTA").getValue().toString()),pDetail.getCompany(),ApplicationDates.getDefaultExpiryTimestamp());
		// If no row matches, route is null and the next line throws, which execute reports.
		Tibankingaccountinroute route=Helper.getSession().get(Tibankingaccountinroute.class, key);
		return getEstatus(route.getCestatussolicitud());
	}
	
	/**
	 * Aplica la traducción de cestatussolicitud a un mensaje alfabetico
	 * @param status Código de estatus de la solicitud.
	 * @return Interpretación del estatus
	 */
	private String getEstatus(String status) throws Exception {
		String result="";
		// The code is parsed as a number, so "03" and "3" both map to APROBADA; non-numeric text
		// throws NumberFormatException.
		switch (new BigDecimal(status).intValue()) {
		case 1: 
			result="SOLICITADA";
			break;
		case 2: 
			result="PRE-APROBADA";
			break;
		case 3: 
			result="APROBADA";
			break;
		case 4: 
			result="NEGADA";
		}		
		// Codes outside 1 to 4 give an empty string.
		return result;
	}

}
