/*
 * Builds the list of a client's accounts, with their status and balances, into the detail's VISTA
 * table. execute first reads CPERSONA into the client field. process then binds that client, the
 * request language and the default expiry timestamp into one native query and hands each row to
 * processByAccount. The client field carries state between those two calls, so getClientInfo must
 * run first. On any failure the auxiliary session is closed and the exception rethrown.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class ViewClientPosition extends QueryCommand {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by getClientInfo and read by process within the same execute call.
	 */
	private Integer client;

	/**
	 * Returns one row per account of the client, limited by fixed subsystem, account-status and
	 * product-group codes. Each scalar subquery fills one column, and the status text is chosen by
	 * language and fhasta. The column order here fixes the indexes processByAccount reads, 0 to 7.
	 */
	private static final String SQL_ACCOUNTS = " select descripcionproducto,\n"
			+ "      ccuenta,\n"
			+ "      cmoneda,\n"
			+ "      (select descripcion\n"
			+ "         from testatuscuenta\n"
			+ "        where ccuenta = a.ccuenta\n"
			+ "          and csubsistema = a.csubsistema\n"
			+ "          and cestatuscuenta = a.cestatuscuenta\n"
			+ "          and cidioma =:idm\n"
			+ "          and fhasta = :fhasta) estatuscuenta,\n"
			+ "      (select saldoefectivo\n"
			+ "         from vsaldosvista\n"
			+ "        where ccuenta = a.ccuenta\n"
			+ "          and cpersona_compania = a.cpersona_compania) saldodisponible,\n"
			+ "      (select saldocontable\n"
			+ "         from vsaldosvista\n"
			+ "        where ccuenta = a.ccuenta\n"
			+ "          and cpersona_compania = a.cpersona_compania) saldocontable,\n"
			+ "(select SALDOAPORTACION\n"
			+ "         from vsaldosvista\n"
			+ "        where ccuenta = a.ccuenta\n"
			+ "          and cpersona_compania = a.cpersona_compania) saldoaportacion, (select SALDOBLOQUEADO from vsaldosvista  where ccuenta = a.ccuenta and cpersona_compania = a.cpersona_compania) saldobloqueado  from vcuentaspersona a\n"
			+ "where cpersona =:client\n"
			+ "  and csubsistema = '04'   and a.CESTATUSCUENTA='002' and cgrupoproducto < 90 order by descripcionproducto\n";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			getClientInfo(pDetail);
			process(pDetail);
		} catch (Exception e) {
			Helper.getAuxiliarSession().close();
			throw e;
		}
		return pDetail;
	}

	private void getClientInfo(Detail pDetail) throws Exception {
		Field fclient = pDetail.findFieldByName("CPERSONA");
		// Converted to Integer because process binds it with setInteger.
		client = BeanManager.convertObject(fclient.getValue(), Integer.class);

	}

	private void process(Detail pDetail) throws Exception {

		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_ACCOUNTS);
		sql.setInteger("client", client);
		sql.setString("idm", pDetail.getLanguage());
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			processByAccount(pDetail, objects);

		}

	}

	private void processByAccount(Detail pDetail, Object[] pObjects) throws Exception {
		Table table = pDetail.findTableByAlias("VISTA");
		Record record = new Record();
		Field fdescription = new Field("DESCRIPCION", BeanManager.convertObject(pObjects[0], String.class));
		record.addField(fdescription);
		Field faccount = new Field("CCUENTA", BeanManager.convertObject(pObjects[1], String.class));
		record.addField(faccount);
		Field fcurrency = new Field("CMONEDA", BeanManager.convertObject(pObjects[2], String.class));
		record.addField(fcurrency);
		// Fields are added in a different order from the columns: index 5 is the accounting
		// balance and index 4 the available balance.
		Field faccountantBalance = new Field("SALDOCONTABLE", BeanManager.convertObject(pObjects[5], BigDecimal.class));
		record.addField(faccountantBalance);
		Field favailableBalance = new Field("SALDODISPONIBLE", BeanManager
				.convertObject(pObjects[4], BigDecimal.class));
		record.addField(favailableBalance);
		Field festatus = new Field("ESTATUS", BeanManager.convertObject(pObjects[3], String.class));
		record.addField(festatus);
		// Contribution and blocked balances are stored as text, and a null column becomes an empty
		// string. The other balances keep the BigDecimal conversion.
		String saportacion = "";
		if (pObjects[6] != null) {
			saportacion = BeanManager.convertObject(pObjects[6], String.class);
		}

		Field fa = new Field("SALDOAPORTACION", saportacion);
		record.addField(fa);

		String sbloqueado = "";
		if (pObjects[7] != null) {
			sbloqueado = BeanManager.convertObject(pObjects[7], String.class);
		}

		Field fab = new Field("SALDOBLOQUEADO", sbloqueado);
		record.addField(fab);
		table.addRecord(record);
	}
}
