/*
 * Runs the investment queries for one client and deposit with a LEVEL field. The Detail always
 * carries the INVERSIONES, DETALLE and INSTALMENTS tables, and each test counts and reads the rows
 * the queries leave. The level decides which query writes: level 2 fills only DETALLE and level 3
 * only INSTALMENTS. At level 1 both detail queries leave their tables empty.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class InvestmentClientPositionTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * All three tables are added whichever queries run, so rows counts an untouched table as zero
	 * instead of finding no table.
	 */
	private static Detail run(String level, Class<?>... queries) {
		Detail detail = Fixture.detail("CPERSONA", "1101", "CCUENTA", "0501", "LEVEL", level);
		for (String alias : new String[] { "INVERSIONES", "DETALLE", "INSTALMENTS" }) {
			Fixture.table(detail, alias, null);
		}
		return Fixture.run(detail, queries);
	}

	private static int rows(Detail detail, String alias) {
		return detail.findTableByAlias(alias).getRecordCount();
	}

	@Test
	public void listsTheClientsDepositsWithPaidAndPendingInterest() {
		Detail detail = run("1", InvestmentClientPosition.class);
		assertEquals(1, rows(detail, "INVERSIONES"));
		assertEquals("10000.00", Fixture.cell(detail, "INVERSIONES", 0, "MONTO"));
		assertEquals("300.00", Fixture.cell(detail, "INVERSIONES", 0, "INTERESPENDIENTE"));
		assertEquals("300.00", Fixture.cell(detail, "INVERSIONES", 0, "INTERESCOBRADO"));
		// The next collection of 150.00 matches the PAGO of the unpaid second instalment listed at
		// level 3.
		assertEquals("150.00", Fixture.cell(detail, "INVERSIONES", 0, "VALORPROXIMOCOBRO"));
		assertEquals("6.00", Fixture.cell(detail, "INVERSIONES", 0, "IMPUESTOSCOBRADOS"));
		assertEquals("JUAN OFICIAL", Fixture.cell(detail, "INVERSIONES", 0, "OFICIALCUENTA"));
	}

	@Test
	public void theDetailIsGivenAtLevelTwo() {
		Detail detail = run("2", InvestmentDetail.class, InvestmentInstalments.class);
		assertEquals(1, rows(detail, "DETALLE"));
		assertEquals("150.00", Fixture.cell(detail, "DETALLE", 0, "IPAGADO"));
		assertEquals("300.00", Fixture.cell(detail, "DETALLE", 0, "IVENCIMIENTO"));
		// InvestmentInstalments runs at level 2 too, but adds no rows.
		assertEquals(0, rows(detail, "INSTALMENTS"));
	}

	@Test
	public void theInstalmentsAreGivenAtLevelThree() {
		Detail detail = run("3", InvestmentDetail.class, InvestmentInstalments.class);
		assertEquals(0, rows(detail, "DETALLE"));
		assertEquals(2, rows(detail, "INSTALMENTS"));
		assertEquals("90", Fixture.cell(detail, "INSTALMENTS", 0, "NUMERODIAS"));
		// The second instalment is unpaid: it has no FPAGO, yet its amount is given.
		assertEquals("", Fixture.cell(detail, "INSTALMENTS", 1, "FPAGO"));
		assertEquals("150.00", Fixture.cell(detail, "INSTALMENTS", 1, "PAGO"));
		// Level 1 with the same two queries leaves both tables empty.
		detail = run("1", InvestmentDetail.class, InvestmentInstalments.class);
		assertEquals(0, rows(detail, "DETALLE") + rows(detail, "INSTALMENTS"));
	}
}
