/*
 * Runs the savings-account queries in the auxiliary session on a Detail carrying empty VISTA and
 * VISTACONCEPT tables. The queries cover the client's open accounts, one account of the client,
 * and the accounting day's movements with their summary. Balances come back as two-decimal text
 * through Fixture.cell, and absent values as an empty string.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewClientPositionTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Only VISTA and VISTACONCEPT are added here; the SUMMARY table read later is created by the
	 * daily movements query itself.
	 */
	private static Detail request(Object... nameValues) {
		Detail detail = Fixture.detail(nameValues);
		Fixture.table(detail, "VISTA", null);
		Fixture.table(detail, "VISTACONCEPT", null);
		return detail;
	}

	@Test
	public void listsTheClientsOpenSavingsAccounts() {
		Detail detail = Fixture.run(request("CPERSONA", "1101"), ViewClientPosition.class);
		assertEquals(2, detail.findTableByAlias("VISTA").getRecordCount());
		assertEquals("0401", Fixture.cell(detail, "VISTA", 0, "CCUENTA"));
		assertEquals("ACTIVA", Fixture.cell(detail, "VISTA", 0, "ESTATUS"));
		// The fixture's balances agree with available = accounting − blocked: 1000.00 − 100.00 =
		// 900.00.
		assertEquals("900.00", Fixture.cell(detail, "VISTA", 0, "SALDODISPONIBLE"));
		assertEquals("1000.00", Fixture.cell(detail, "VISTA", 0, "SALDOCONTABLE"));
		assertEquals("100.00", Fixture.cell(detail, "VISTA", 0, "SALDOBLOQUEADO"));
		assertEquals("0402", Fixture.cell(detail, "VISTA", 1, "CCUENTA"));
		// The second account has no contribution balance, which reads as "".
		assertEquals("", Fixture.cell(detail, "VISTA", 1, "SALDOAPORTACION"));
	}

	@Test
	public void listsOneAccountOfTheClient() {
		// CPERSONA and CCUENTA together narrow the list to account 0402, the second row of the
		// full list.
		Detail detail = Fixture.run(request("CPERSONA", "1101", "CCUENTA", "0402"), ViewClientPositionByAccount.class);
		assertEquals(1, detail.findTableByAlias("VISTA").getRecordCount());
		assertEquals("CORRIENTE", Fixture.cell(detail, "VISTA", 0, "DESCRIPCION"));
		assertEquals("250.00", Fixture.cell(detail, "VISTA", 0, "SALDODISPONIBLE"));
	}

	@Test
	public void sumsTheAccountingDaysMovementsFromThePreviousDaysBalance() {
		Detail detail = Fixture.run(request("CCUENTA", "0401"), ViewClientPositionDailyMovements.class);
		// The accounting date comes back here as day/month/year text, unlike the ISO form
		// ClientDataFinder gives.
		assertEquals("17/12/2026", detail.findFieldByName("FECHA_CONTABLE").getValue());
		assertEquals(2, detail.findTableByAlias("VISTACONCEPT").getRecordCount());
		assertEquals("350.00", Fixture.cell(detail, "VISTACONCEPT", 0, "CREDITO"));
		// The first movement, a credit of 350.00, takes the previous day's 800.00 to a running
		// SALDO of 1150.00. After 150.00 of debits the day closes at 800 + 350 − 150 = 1000.00.
		assertEquals("1150.00", Fixture.cell(detail, "VISTACONCEPT", 0, "SALDO"));
		assertEquals("RETIRO", Fixture.cell(detail, "VISTACONCEPT", 1, "DESCRIPCION"));
		assertEquals("800.00", Fixture.cell(detail, "SUMMARY", 0, "INITIALBALANCE"));
		assertEquals("1000.00", Fixture.cell(detail, "SUMMARY", 0, "CLOSINGBALANCE"));
		assertEquals("150.00", Fixture.cell(detail, "SUMMARY", 0, "TOTALDEBITS"));
	}

	@Test
	public void anUnknownClientOrAccountGivesNoRowsAndAMissingOneFails() {
		// Client 1102 has no savings accounts, so the table stays empty and there is no error.
		assertEquals(0, Fixture.run(request("CPERSONA", "1102"), ViewClientPosition.class).findTableByAlias("VISTA")
				.getRecordCount());
		Detail detail = Fixture.run(request("CCUENTA", "0999"), ViewClientPositionDailyMovements.class);
		assertEquals(0, detail.findTableByAlias("VISTACONCEPT").getRecordCount());
		// An unknown account still gets a SUMMARY row, with its initial balance as "0" rather than
		// "0.00".
		assertEquals("0", Fixture.cell(detail, "SUMMARY", 0, "INITIALBALANCE"));
		// Without CPERSONA the query ends with response code ERROR.
		assertEquals("ERROR", Fixture.run(request(), ViewClientPosition.class).getResponse().getCode());
	}
}
