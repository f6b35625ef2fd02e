/*
 * Checks that ReturnTransferDetail copies the message id into NRO_REFEREN, rounds every VALOR row
 * of the FINANCIERO table to two decimals, and sets TIPOCAMBIO to the higher of the buy and sell
 * rates, or to "--" when the two are equal. It also checks the case with no FINANCIERO table: the
 * reference is still set, but no rate field and no response appear.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReturnTransferDetailTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * The FINANCIERO table is added only when values are given, so calling run with just the two
	 * rates tests the case where the table is missing.
	 */
	private static Detail run(String buy, String sell, String... values) {
		Detail detail = Fixture.detail("U9ANA", 9, "COTIZACIONCOMPRA", buy, "COTIZACIONVENTA", sell);
		detail.setMessageid("MSG901");
		if (values.length > 0) {
			Table table = Fixture.table(detail, "FINANCIERO");
			for (String value : values) {
				// Each record is numbered by the count before it is added, giving 0, 1, …, the
				// numbers the assertions later pass to findRecordByNumber.
				Record record = new Record(table.getRecordCount());
				record.findFieldByNameCreate("VALOR").setValue(value);
				table.addRecord(record);
			}
		}
		return TransactionRunner.run(detail, ReturnTransferDetail.class.getName());
	}

	@Test
	public void roundsTheAmountsAndGivesTheHigherRate() {
		// Expected results: 150.456 becomes 150.46 and 20 becomes 20.00. Sell 1.123456789 beats
		// buy 1.05 and comes back as 1.1234568, seven decimals. BigDecimal.equals compares scale
		// too, so 20 would not match 20.00.
		Detail detail = run("1.05", "1.123456789", "150.456", "20");
		assertEquals("MSG901", detail.findFieldByName("NRO_REFEREN").getValue());
		Table table = detail.findTableByAlias("FINANCIERO");
		assertEquals(new BigDecimal("150.46"), table.findRecordByNumber(0).findFieldByName("VALOR").getValue());
		assertEquals(new BigDecimal("20.00"), table.findRecordByNumber(1).findFieldByName("VALOR").getValue());
		assertEquals(new BigDecimal("1.1234568"), detail.findFieldByName("TIPOCAMBIO").getValue());
	}

	@Test
	public void sameRatesGiveNoRateAndAMissingTableIsPassedOn() {
		// "1" and "1.00" differ only in scale, and they still count as equal rates.
		assertEquals("--", run("1", "1.00", "5").findFieldByName("TIPOCAMBIO").getValue());
		Detail detail = run("1", "1.00");
		assertEquals("MSG901", detail.findFieldByName("NRO_REFEREN").getValue());
		assertNull(detail.findFieldByName("TIPOCAMBIO"));
		assertNull(detail.getResponse());
	}
}
