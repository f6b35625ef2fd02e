/*
 * Checks TermAccountQuery for user U9ANA: run attaches the vcuentasplazofijo1 table and queries
 * one deposit by CCUENTA. The deposit's record fills the table, while its name, renewal flag and
 * interest come back as detail fields.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class TermAccountQueryTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail run(String account) {
		Detail detail = Fixture.detail("U9ANA", 9, "CCUENTA", account);
		Fixture.table(detail, "vcuentasplazofijo1");
		return TransactionRunner.run(detail, TermAccountQuery.class.getName());
	}

	@Test
	public void givesEachDepositsTermsAndInterest() {
		Detail detail = run("05000000901");
		Record record = detail.findTableByAlias("vcuentasplazofijo1").findRecordByNumber(0);
		assertEquals(90, record.findFieldByName("PLAZO").getIntegerValue().intValue());
		// The field name contains a plus sign and is matched exactly as written.
		assertEquals("VIGENTE", record.findFieldByName("TESTATUSCUENTA+DESCRIPCION").getValue());
		assertEquals("PLAZO UNO", detail.findFieldByName("NOMBRE").getValue());
		assertEquals("NO", detail.findFieldByName("RENOVACION").getValue());
		// BigDecimal.equals also compares scale, so 7.25 must come back with two decimals.
		assertEquals(new BigDecimal("7.25"), detail.findFieldByName("INTERESACUMULADO").getValue());
		assertEquals(new BigDecimal("12.50"), detail.findFieldByName("INTERESPORPAGAR").getValue());

		detail = run("05000000902");
		assertEquals("2500.00", detail.findTableByAlias("vcuentasplazofijo1").findRecordByNumber(0)
				.findFieldByName("MONTO").getStringValue());
		assertEquals("SI", detail.findFieldByName("RENOVACION").getValue());
		// compareTo ignores scale, so any zero such as 0.00 passes here.
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) detail.findFieldByName("INTERESACUMULADO").getValue()));
	}

	@Test
	public void anUnknownDepositGivesNothing() {
		Detail detail = run("05000000999");
		// An unknown account fills no record and sets no NOMBRE field.
		assertEquals(0, detail.findTableByAlias("vcuentasplazofijo1").getRecordCount());
		assertNull(detail.findFieldByName("NOMBRE"));
	}
}
