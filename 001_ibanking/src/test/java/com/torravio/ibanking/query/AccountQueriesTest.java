/*
 * Checks AccountLookUp and AccountsClient for person 700 against the VCUENTASPERSONAPRINCIPAL
 * table. Results are compared as "account=value" strings built by accounts. Criteria on the table
 * narrow the result: a CCUENTA criterion, an IN list, or RUC and EMPRESA fields.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountQueriesTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Joins each record's CCUENTA and the named field as "account=value", separated by spaces,
	 * then trims the trailing space. Because values are compared as text, their scale matters:
	 * 80.00 does not match 80.
	 */
	private static String accounts(Table table, String balance) {
		StringBuilder sb = new StringBuilder();
		for (Record record : table.getRecords()) {
			sb.append(record.getValue("CCUENTA")).append('=').append(record.getValue(balance)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void accountLookUpListsTheOtherAccountsTheUserMayOperate() {
		Detail detail = Fixture.detail("7000000001", 7, "SUB", "18", "TRAN", "0701", "VER", "01");
		detail.setRole(17);
		Table table = Fixture.table(detail, "VCUENTASPERSONAPRINCIPAL");
		table.addCriterion(new Criterion(null, "CPERSONA", "700"));
		table.addCriterion(new Criterion(null, "CCUENTA", "04000000701"));
		TransactionRunner.run(detail, AccountLookUp.class.getName());
		// With 04000000701 as the criterion, only 04000000702 is listed. The balance is read from
		// a field whose name is literally "VSALDODISPONIBLE+SALDODISPONIBLE".
		assertEquals("04000000702=80.00", accounts(table, "VSALDODISPONIBLE+SALDODISPONIBLE"));
		// The criterion is moved to 04000000703 and the table emptied, so only rows from the
		// second run are compared. Now 701 and 702 are listed.
		table.findCriterionByName("CCUENTA").setValue("04000000703");
		table.clearRecords();
		TransactionRunner.run(detail, AccountLookUp.class.getName());
		assertEquals("04000000701=1500.00 04000000702=80.00", accounts(table, "VSALDODISPONIBLE+SALDODISPONIBLE"));
	}

	@Test
	public void accountsClientGivesBalancesAndWithRucKeepsTheUsersAccounts() {
		Detail detail = Fixture.detail("7000000002", 7, "CPERSONA", "700");
		// Ten records are requested, more than the three accounts this person returns.
		Fixture.table(detail, "VCUENTASPERSONAPRINCIPAL").setRequestedRecords(10);
		Table table = TransactionRunner.run(detail, AccountsClient.class.getName()).findTableByName("VCUENTASPERSONAPRINCIPAL");
		assertEquals("04000000701=1500.00 04000000702=80.00 04000000703=0.00", accounts(table, "SALDODISPONIBLE"));
		// For 04000000701, the accounting balance is available plus retained: 1500.00 + 200.00 =
		// 1700.00.
		assertEquals("04000000701=1700.00 04000000702=80.00 04000000703=0.00", accounts(table, "SALDOCONTABLE"));
		assertEquals("04000000701=200.00 04000000702=0.00 04000000703=0.00", accounts(table, "SALDORETENIDO"));
		assertEquals("04000000701=DOLARES", accounts(table, "DESCRIPCIONMONEDA").split(" ")[0]);
		// With RUC, EMPRESA set to true and the subsystem, transaction and version fields, the
		// list shrinks to 04000000701 alone.
		detail = Fixture.detail("7000000002", 7, "CPERSONA", "700", "RUC", "1790000007001", "EMPRESA", "true",
				"CSUBSISTEMA", "18", "CTRANSACCION", "0701", "VERSION", "01");
		Fixture.table(detail, "VCUENTASPERSONAPRINCIPAL").setRequestedRecords(10);
		table = TransactionRunner.run(detail, AccountsClient.class.getName()).findTableByName("VCUENTASPERSONAPRINCIPAL");
		assertEquals("04000000701=1500.00", accounts(table, "SALDODISPONIBLE"));
	}

	@Test
	public void accountsClientBindsTheItemsOfAnInList() {
		Detail detail = Fixture.detail("7000000002", 7, "CPERSONA", "700");
		Table table = Fixture.table(detail, "VCUENTASPERSONAPRINCIPAL");
		table.setRequestedRecords(10);
		// The whole IN list, with quoted items, is a single criterion value. The result holds
		// exactly the two named accounts.
		table.addCriterion(new Criterion(null, "CCUENTA", "IN('04000000701', '04000000703')"));
		TransactionRunner.run(detail, AccountsClient.class.getName());
		assertEquals("04000000701=CORRIENTE 04000000703=CORRIENTE", accounts(table, "DESCRIPCIONPRODUCTO"));
	}
}
