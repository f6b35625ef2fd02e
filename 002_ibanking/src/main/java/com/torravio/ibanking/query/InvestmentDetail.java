/*
 * Handles requests whose LEVEL field is "2": it stores CCUENTA in the account field and queries,
 * for that account and company, the opening date with two interest sums. It appends one Record per
 * result row to the DETALLE table. For any other level the Detail is returned untouched and no
 * query runs. On failure the auxiliary session is closed through Helper.closeAuxiliarSession and
 * the exception is rethrown.
 */
package com.torravio.ibanking.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Consulta del detalle de una inversion
 */
public class InvestmentDetail extends QueryCommand {

	/**
	 * Account number set by getAccountInfo and read by process in the same call.
	 */
	private String account;

	/**
	 * distinct collapses repeated rows of the account view into one per distinct combination of
	 * the three columns. interespagado sums net interest only over rows with a payment date, while
	 * interesvencimiento sums it over all rows. Each sum is null when no payment row exists.
	 */
	private static final String SQL_ACCOUNTS = "select distinct fapertura,\n"
			+ "       (select sum(intereesneto)\n"
			+ "          from vtablapagosplazofijo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and cpersona_compania = a.cpersona_compania\n"
			+ "           and fpago is not null) interespagado,\n"
			+ "       (select sum(intereesneto)\n"
			+ "          from vtablapagosplazofijo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and cpersona_compania = a.cpersona_compania) interesvencimiento\n"
			+ "  from vcuentasplazofijo a\n" + " where ccuenta = :account \n"
			+ "   and cpersona_compania = :company";

	/**
	 * 
	 * Este metodo hace la consulta del detalle de la inversion cuando el nivel es 2
	 *  
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// LEVEL must hold a String, and compareTo returns 0 only for exactly "2". A null value
		// throws a NullPointerException before the try block.
		String level = (String) pDetail.findFieldByName("LEVEL").getValue();
		if (level.compareTo("2") == 0) {
			try {
				this.getAccountInfo(pDetail);
				this.process(pDetail);
			} catch (Exception e) {
				Helper.closeAuxiliarSession();
				throw e;
			}
		}
		return pDetail;
	}

	private void getAccountInfo(Detail pDetail) throws Exception {
		Field faccount = pDetail.findFieldByName("CCUENTA");
		this.account = BeanManager.convertObject(faccount.getValue(), String.class);
	}

	private void process(Detail pDetail) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_ACCOUNTS);
		sql.setString("account", this.account);
		sql.setInteger("company", pDetail.getCompany());
		@SuppressWarnings("unchecked")
		List<Object[]> list = sql.list();
		// Rows are appended to the table found under alias DETALLE.
		Table table = pDetail.findTableByAlias("DETALLE");
		for (Object[] objects : list) {
			this.processByAccount(table, objects);
		}
	}

	private void processByAccount(Table table, Object[] pObjects) throws Exception {
		Record record = new Record();

		Date aDate = BeanManager.convertObject(pObjects[0], Date.class);
		SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
		Field fapertura = new Field("FAPERTURA", sd.format(aDate));
		record.addField(fapertura);

		// A null paid-interest sum, for example when nothing has been paid yet, becomes an empty
		// string.
		String ipagado = "";
		if (pObjects[1] != null) {
			ipagado = BeanManager.convertObject(pObjects[1], String.class);
		}
		Field fipagado = new Field("IPAGADO", ipagado);
		record.addField(fipagado);

		// The maturity total follows the same rule, so an account with no payment rows gets empty
		// IPAGADO and IVENCIMIENTO.
		String ivencimiento = "";
		if (pObjects[2] != null) {
			ivencimiento = BeanManager.convertObject(pObjects[2], String.class);
		}
		Field fivencimiento = new Field("IVENCIMIENTO", ivencimiento);
		record.addField(fivencimiento);

		table.addRecord(record);
	}

}
