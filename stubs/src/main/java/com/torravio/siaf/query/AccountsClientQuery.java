// Stand-in for the SIAF accounts query: table TCUENTA gets the open accounts (CCUENTA, NOMBRECUENTA, CMONEDA) of field CPERSONA.
package com.torravio.siaf.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

public class AccountsClientQuery {

	private static final String SQL_ACCOUNTS = "select CCUENTA, NOMBRECUENTA, CMONEDA from TCUENTA "
			+ "where CPERSONA_CLIENTE = :cpersona and CPERSONA_COMPANIA = :compania and FHASTA = :fhasta "
			+ "and CESTATUSCUENTA = '002' order by CCUENTA";

	public Detail execute(Detail detail) throws Exception {
		Table table = detail.findTableByAlias("TCUENTA");
		if (table == null) {
			table = new Table("TCUENTA", "TCUENTA");
			detail.addTable(table);
		}
		table.clearRecords();
		new ScrollToRecord(Helper.getSession().createSQLQuery(SQL_ACCOUNTS)
				.setParameter("cpersona", detail.findFieldByNameCreate("CPERSONA").getIntegerValue())
				.setParameter("compania", detail.getCompany())
				.setParameter("fhasta", ApplicationDates.getDefaultExpiryTimestamp()).scroll(),
				table, new String[] { "CCUENTA", "NOMBRECUENTA", "CMONEDA" });
		return detail;
	}
}
