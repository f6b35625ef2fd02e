/*
 * Runs the credit queries with Fixture.run, inside the auxiliary session, on a Detail holding an
 * empty CREDITOS table, and reads each record's fields as text through Fixture.cell.
 * CreditClientPosition lists a client's credits by CPERSONA, and CreditInstalments lists one
 * credit's instalments by CCUENTA.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class CreditClientPositionTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * The table is added up front so the results have somewhere to go; a null page size leaves it
	 * unpaged.
	 */
	private static Detail request(Object... nameValues) {
		Detail detail = Fixture.detail(nameValues);
		Fixture.table(detail, "CREDITOS", null);
		return detail;
	}

	@Test
	public void listsTheClientsCurrentAndOverdueCredits() {
		Detail detail = Fixture.run(request("CPERSONA", "1101"), CreditClientPosition.class);
		assertEquals(2, detail.findTableByAlias("CREDITOS").getRecordCount());
		// Record 0 is the current credit and record 1 the overdue one, so these asserts also fix
		// the order of the rows.
		assertEquals("0601", Fixture.cell(detail, "CREDITOS", 0, "CUENTA"));
		assertEquals("5000.00", Fixture.cell(detail, "CREDITOS", 0, "MONTO"));
		assertEquals("VIGENTE", Fixture.cell(detail, "CREDITOS", 0, "ESTATUS"));
		assertEquals("2000.00", Fixture.cell(detail, "CREDITOS", 0, "SALDOCAPITAL"));
		assertEquals("VENCIDO", Fixture.cell(detail, "CREDITOS", 1, "ESTATUS"));
		// the term: instalments times their frequency's days, or the term itself for frequency 0
		assertEquals("360", Fixture.cell(detail, "CREDITOS", 0, "PLAZO"));
		assertEquals("3600", Fixture.cell(detail, "CREDITOS", 1, "PLAZO"));
	}

	@Test
	public void listsPaidThenPendingInstalmentsWithTheOfficers() {
		// Account 0601 is the first credit listed for client 1101 in the test above.
		Detail detail = Fixture.run(request("CCUENTA", "0601"), CreditInstalments.class);
		assertEquals(2, detail.findTableByAlias("CREDITOS").getRecordCount());
		assertEquals("PAGADA", Fixture.cell(detail, "CREDITOS", 0, "ESTATUS"));
		assertEquals("450.00", Fixture.cell(detail, "CREDITOS", 0, "CUOTA"));
		assertEquals("JUAN OFICIAL", Fixture.cell(detail, "CREDITOS", 0, "OFICIALCOBRANZAS"));
		assertEquals("PENDIENTE", Fixture.cell(detail, "CREDITOS", 1, "ESTATUS"));
		// An unpaid instalment has no payment date, which Fixture.cell reads as an empty string.
		assertEquals("", Fixture.cell(detail, "CREDITOS", 1, "FPAGO"));
		assertEquals("410.00", Fixture.cell(detail, "CREDITOS", 1, "CAPITAL"));
	}
}
