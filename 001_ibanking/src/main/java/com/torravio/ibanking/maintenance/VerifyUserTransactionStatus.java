/*
 * Blocks a user who still has pending work, and otherwise closes that user's transaction roles.
 * The ROL field picks one of two lookups: pending requests for an applicant, or pending
 * authorizations for an authorizer. Either lookup runs for the user in TUSUARIOS, and any hit
 * raises HB009. With no hit, the end date of the user's current rows in troltransaccionesibanking
 * is set to now, so queries matching fhasta against the default expiry timestamp, such as those in
 * AccountLookUp and AccountsClient, stop seeing them.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

public class VerifyUserTransactionStatus extends MaintenanceCommand {

	/**
	 * A requester counts as pending when a row in status 001 or 002 still has fhasta equal to the
	 * default expiry timestamp.
	 */
	public static final String SQL_REQUESTERS="select z.cusuario\n" + 
			"from tcuentasenrutaibanking z\n" + 
			"where z.cestatussolicitud in('001','002') and\n" + 
			"z.cusuario=:cuser\n" + 
			"and z.fhasta=:expDate";

	public static final String SQL_AUTHORIZERS="select y.cusuario_autorizacion\n" + 
			"from tautorizacionrutaibanking y where\n" + 
			"y.cusuario_autorizacion=:cuser and\n" + 
			"y.cestatussolicitud ='001' and\n" + 
			"y.fhasta=:expDate";
	 
	public static final String SQL_ROLES="update troltransaccionesibanking x set\n" + 
			"x.fhasta =:date where\n" + 
			"x.cusuario=:cuser and\n" + 
			"x.fhasta=:expDate";
	
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		SQLQuery sql =null;
		int rol=detail.findFieldByName("ROL").getIntegerValue();
		// Applicants look for pending requests, authorizers for pending authorizations
		if(rol==OfficeRoleType.APPLICANT.getRol())				
		sql=Helper.getSession().createSQLQuery(SQL_REQUESTERS);
		if(rol==OfficeRoleType.AUTHORIZER.getRol())
		sql=Helper.getSession().createSQLQuery(SQL_AUTHORIZERS);	
		// The user code comes from the first record of TUSUARIOS, while the exception message
		// shows CUSUARIOREAL instead.
		String usuario = detail.findTableByName("TUSUARIOS").getRecords().iterator().next().findFieldByName("CUSUARIO").getValue().toString();
		sql.setString("cuser", usuario);
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
		List<String> list= sql.list();
		if(!list.isEmpty())
			throw new TorravioException("HB009","EL USUARIO {0} TIENE TRANSACCIONES PENDIENTES",new Object[]{detail.findFieldByName("CUSUARIOREAL").getValue().toString()});
		else {
			 // Expire the user's current transaction roles
			 SQLQuery updateQuery=Helper.getSession().createSQLQuery(SQL_ROLES);
			 // Only rows still carrying the default expiry are updated, so rows closed earlier
			 // keep their own end dates.
			 updateQuery.setTimestamp("date",new Timestamp(System.currentTimeMillis()));
			 updateQuery.setString("cuser", detail.findTableByName("TUSUARIOS").findRecordByNumber(0).findFieldByName("CUSUARIO").getValue().toString());
			 updateQuery.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
			 updateQuery.executeUpdate();
			}
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
