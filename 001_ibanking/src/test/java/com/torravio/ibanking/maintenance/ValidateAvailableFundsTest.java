/*
 * Checks ValidateAvailableFunds on account 04000000901. An amount up to the available balance
 * passes with no response, and E-SALDOS reports that balance. A larger or missing amount is
 * refused.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidateAvailableFundsTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail run(String amount) {
		Detail detail = Fixture.detail("U9ANA", 9, "CCUENTA", "04000000901", "CPERSONA_COMPANIA", "9", "MONTO", amount);
		return TransactionRunner.run(detail, ValidateAvailableFunds.class.getName());
	}

	@Test
	public void acceptsAnAmountWithinTheAvailableBalance() {
		// 300.00 equals the available balance, so the limit is inclusive.
		Detail detail = run("300.00");
		assertNull(detail.getResponse());
		assertEquals(new BigDecimal("300.00"), detail.findTableByAlias("E-SALDOS").findRecordByNumber(0)
				.findFieldByName("SDISPONIBLE").getBigDecimalValue());
	}

	@Test
	public void refusesAnAmountAboveTheBalanceOrNoAmount() {
		// One cent over the balance is refused with a message naming the account. A null MONTO is
		// refused with code VAL001.
		assertEquals("LA CUENTA 04000000901 NO TIENE FONDOS DISPONIBLES", run("300.01").getResponse().getMessage());
		assertEquals("VAL001", run(null).getResponse().getCode());
	}
}
