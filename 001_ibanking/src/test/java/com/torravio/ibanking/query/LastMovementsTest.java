/*
 * Checks LastMovements on a hand-built TMOVIMIENTOS table (alias tmov) of five movement rows. The
 * command keeps the rows that fit a transfer type and adds beneficiary data. The type comes from
 * an optional "=PARAMETER" suffix on the command or from a TRANSACTION_TYPE field, and the field
 * wins when both are given.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class LastMovementsTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/** Debit sides of M901 (own accounts), M902 (to Luis), M903 (Luis's), a lone M999 and a third line of M901. */
	private static Table run(String parameter, Object... fields) {
		// Any extra field pairs become fields of the detail. The out-of-bank test uses this to
		// pass TRANSACTION_TYPE.
		Detail detail = Fixture.detail("U9ANA", 9, fields);
		Table table = new Table("TMOVIMIENTOS", "tmov");
		detail.addTable(table);
		// Each pair is a message number and a STRANSACCION value. All rows share partition 202612,
		// and M901 appears twice, with values 1 and 3.
		String[][] rows = { { "M901", "1" }, { "M902", "1" }, { "M903", "1" }, { "M999", "1" }, { "M901", "3" } };
		for (String[] row : rows) {
			Record record = new Record(table.getRecordCount());
			record.findFieldByNameCreate("NUMEROMENSAJE").setValue(row[0]);
			record.findFieldByNameCreate("PARTICION").setValue("202612");
			record.findFieldByNameCreate("STRANSACCION").setValue(row[1]);
			table.addRecord(record);
		}
		String command = LastMovements.class.getName() + (parameter == null ? "" : "=" + parameter);
		return TransactionRunner.run(detail, command).findTableByAlias("tmov");
	}

	/**
	 * Values are compared as strings through getStringValue, whatever type the command stored.
	 */
	private static String value(Table table, int record, String field) {
		return table.findRecordByNumber(record).findFieldByName(field).getStringValue();
	}

	@Test
	public void listsTransfersToOtherAccountsInTheBankWithTheBeneficiary() {
		Table table = run(null);
		// With no type, three of the five rows remain. Row 1 is M902, whose NUMEROPAPELETA holds
		// the destination account, and the rows gain the beneficiary's id and name.
		assertEquals(3, table.getRecordCount());
		assertEquals("M902", value(table, 1, "NUMEROMENSAJE"));
		assertEquals("04000000903", value(table, 1, "NUMEROPAPELETA"));
		assertEquals("0902000002", value(table, 1, "IDENTIFICACIONBENEFICIARIO"));
		assertEquals("ANA MARIA PEREZ", value(table, 2, "NOMBREBENEFICIARIO"));
	}

	@Test
	public void ownAccountsKeepTransfersBetweenOnePersonsAccounts() {
		// The own-accounts type keeps a single row, whose destination is 04000000902.
		Table table = run("TRANSFER_OWN_ACCOUNTS");
		assertEquals(1, table.getRecordCount());
		assertEquals("04000000902", value(table, 0, "NUMEROPAPELETA"));
	}

	@Test
	public void outOfBankTransfersTakeTheMovementsDraftAndTheFieldOverridesTheParameter() {
		// The parameter asks for own accounts, but the field selects out-of-bank transfers. The
		// two rows returned show the field took effect.
		Table table = run("TRANSFER_OWN_ACCOUNTS", "TRANSACTION_TYPE", "TRANSFER_OTHER_ACCOUNTS_OUT_BANK");
		// M901 has no draft; each other movement takes the draft of its message and debit account, not the user's latest
		assertEquals(2, table.getRecordCount());
		assertEquals("M902", value(table, 0, "NUMEROMENSAJE"));
		assertEquals("8800000902", value(table, 0, "NUMEROPAPELETA"));
		// CPERSONA_TRANSACCION is filled alongside the draft number.
		assertEquals("21", value(table, 0, "CPERSONA_TRANSACCION"));
		assertEquals("M903", value(table, 1, "NUMEROMENSAJE"));
		assertEquals("5500000903", value(table, 1, "NUMEROPAPELETA"));
	}
}
