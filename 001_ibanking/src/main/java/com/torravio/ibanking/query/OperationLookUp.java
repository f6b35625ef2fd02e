/*
 * Fills the TCUENTASENRUTAIBANKING table of the Detail with routed-account requests read from
 * tcuentasenrutaibanking, choosing whose requests by the caller's role. An applicant gets only
 * their own rows. An authorizer gets the rows of every distinct user returned by SQL_REQUESTERS.
 * For each user, process binds the language, company, CPERSONA, status pattern and default expiry
 * timestamp and runs SQL_USERS. processByUser then maps each result row by column position into a
 * Record and appends it. The table is never cleared, so rows from every user processed pile up in
 * one table.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class OperationLookUp extends QueryCommand {

	/**
	 * Scalar subqueries resolve the mapped user code, the transaction description and the status
	 * description in the request language. Every table is filtered to the default expiry date, and
	 * rows come newest route number first. processByUser reads columns 0 to 10 by position, so the
	 * select order must not change.
	 */
	private static final String SQL_USERS = "select\n (select a.codigousuario from tmapeousuarios a where a.cusuario=x.cusuario and\n a.cpersona_empresa=x.cpersona and a.fhasta=:expDate) cusuario,\n x.numeroruta,\n (select b.descripcion from tsubsistematransacciones b where b.csubsistema=x.csubsistema_transaccion and\n  b.ctransaccion=x.ctransaccion and\n b.versiontransaccion=x.versiontransaccion and\n b.cidioma=:id1 and b.fhasta=:expDate)transaccion,\n x.fingreso,\n (select c.descripcion from testatussolicitud c where\n c.cidioma=:id2 and\n c.cestatussolicitud=x.cestatussolicitud and\n c.csubsistema=x.csubsistema_transaccion and\n c.fhasta=:expDate) estatus,\n x.ccuenta,x.monto,x.cmoneda,x.csubsistema_transaccion,x.ctransaccion,x.versiontransaccion  from tcuentasenrutaibanking x where\n x.cusuario=:cuser and\n x.cpersona_compania=:company and\n x.cpersona=:cperson and\n x.cestatussolicitud like :status and\n x.fhasta=:expDate order by x.numeroruta desc";

	/**
	 * distinct keeps each requester to one pass of process; without it, a requester with several
	 * authorization rows would have their records added more than once.
	 */
	private static final String SQL_REQUESTERS = "select distinct u.cusuario\nfrom tautorizacionrutaibanking u\nwhere u.cusuario_autorizacion=:user and\nu.cpersona_compania=:company and\nu.cpersona=:cperson";

	public Detail execute(Detail pDetail) throws Exception {
		// The two role checks are independent; a role matching neither adds nothing and returns
		// pDetail unchanged.
		if (pDetail.getRole() == OfficeRoleType.APPLICANT.getRol().intValue()) {
			process(pDetail, pDetail.getUser());
		}
		if (pDetail.getRole() == OfficeRoleType.AUTHORIZER.getRol().intValue()) {
			SQLQuery sql = Helper.createSQLQuery(SQL_REQUESTERS);
			sql.setString("user", pDetail.getUser());
			sql.setInteger("company", pDetail.getCompany());
			// CPERSONA must hold a value whose text parses as an int, or Integer.valueOf throws
			// NumberFormatException before the query runs.
			sql.setInteger("cperson",
					Integer.valueOf(pDetail.findFieldByNameCreate(
							"CPERSONA").getValue().toString()));
			List<String> list = sql.list();
			// Each requester's rows are appended in list order, so the table ends up grouped by
			// requester.
			for (String us : list) {
				process(pDetail, us);
			}
		}
		return pDetail;

	}

	private void process(Detail pDetail, String user) throws Exception {
		final SQLQuery sql = Helper.getSession().createSQLQuery(SQL_USERS);
		sql.setString("id1", pDetail.getLanguage());
		// Both description subqueries take the same request language under separate parameter
		// names.
		sql.setString("id2", pDetail.getLanguage());
		sql.setString("cuser", user);
		sql.setInteger("company", pDetail.getCompany());
		sql.setInteger("cperson",
				Integer.valueOf(pDetail.findFieldByNameCreate("CPERSONA")
						.getValue().toString()));
		// Bound into a like condition, so a status value containing % matches several status
		// codes, while a plain value matches exactly one.
		sql.setString("status", pDetail.findFieldByNameCreate("ESTATUS")
				.getValue().toString());
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			processByUser(pDetail, objects, user);
		}
	}

	private void processByUser(Detail pDetail, Object[] pObjects, String user)
			throws Exception {

		// The Detail must already carry this table; every row of this call is added to it.
		Table table = pDetail.findTableByName("TCUENTASENRUTAIBANKING");
		Record record = new Record();
		Field cusuarioField = new Field("CUSUARIO",
				BeanManager.convertObject(pObjects[0], String.class));
		record.addField(cusuarioField);

		Field nrutaField = new Field("NRUTA",
				BeanManager.convertObject(pObjects[1], Integer.class));
		record.addField(nrutaField);

		Field transaccionField = new Field("TRANSACCION",
				BeanManager.convertObject(pObjects[2], String.class));
		record.addField(transaccionField);

		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

		// The entry date is stored as text in yyyy-MM-dd form, not as a date object.
		Field fingresoField = new Field("FINGRESO",
				sd.format(BeanManager.convertObject(pObjects[3],
						Date.class)));
		record.addField(fingresoField);

		Field cestatusField = new Field("CESTATUS",
				BeanManager.convertObject(pObjects[4], String.class));

		record.addField(cestatusField);

		Field ccuentaField = new Field("CCUENTA",
				BeanManager.convertObject(pObjects[5], String.class));
		record.addField(ccuentaField);

		Field montoField = new Field("MONTO",
				BeanManager
						.convertObject(pObjects[6], BigDecimal.class));
		record.addField(montoField);

		Field cmonedaField = new Field("CMONEDA",
				BeanManager.convertObject(pObjects[7], String.class));
		record.addField(cmonedaField);
		
		// CUSUARIO_SISTEMA is the user the query ran for, not a selected column; for an authorizer
		// this tells apart whose request each row is, while CUSUARIO holds the mapped code from
		// the subquery.
		Field cusuarioSistemaField = new Field("CUSUARIO_SISTEMA",user);
		record.addField(cusuarioSistemaField);
		
		Field csubsistemaField = new Field("CSUBSISTEMA",
				BeanManager.convertObject(pObjects[8], String.class));
		record.addField(csubsistemaField);
		
		Field ctransaccionField = new Field("CTRANSACCION",
				BeanManager.convertObject(pObjects[9], String.class));
		record.addField(ctransaccionField);
		
		// Column 10 is versiontransaccion, carried as a String under this field name.
		Field cversioncontrolField = new Field("CVERSIONCONTROL",
				BeanManager.convertObject(pObjects[10], String.class));
		record.addField(cversioncontrolField);
		
		table.addRecord(record);

	}
}
