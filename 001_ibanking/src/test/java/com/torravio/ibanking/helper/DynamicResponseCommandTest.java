/*
 * Checks DynamicResponseCommand through TransactionRunner. Each request carries the validation
 * flag, a message and three tables. When the flag is true, the message becomes the response, the
 * flag is reset to "0", and only the tables named in the command's parameter are kept. When the
 * flag is "0", the command only sets the validation-response flag and leaves the tables and the
 * response untouched.
 */
package com.torravio.ibanking.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class DynamicResponseCommandTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * The flag is passed either as Boolean.TRUE or as a string, so both forms are exercised.
	 */
	private static Detail detail(Object validation) {
		Detail detail = Fixture.detail("7000000001", 7, DynamicResponseCommand.IS_VALIDATION_MESSAGE, validation,
				DynamicResponseCommand.VALIDATION_MESSAGE, "SALDO INSUFICIENTE");
		Fixture.table(detail, "FINANCIERO");
		Fixture.table(detail, "TCUENTA");
		Fixture.table(detail, "MENSAJES");
		return detail;
	}

	@Test
	public void aValidationMessageBecomesTheResponseKeepingTheTablesOfTheParameter() {
		// The text after "=" is the command parameter: the aliases of the tables that survive.
		Detail out = TransactionRunner.run(detail(Boolean.TRUE), DynamicResponseCommand.class.getName() + "=TCUENTA,MENSAJES");
		assertEquals("OK-IB SALDO INSUFICIENTE", out.getResponse().getCode() + " " + out.getResponse().getMessage());
		assertEquals("0", out.findFieldByName(DynamicResponseCommand.IS_VALIDATION_MESSAGE).getValue());
		assertEquals(2, out.getTablesCount());
		assertNull(out.findTableByAlias("FINANCIERO"));
		// With no parameter, every table is dropped. The string "1" is also taken as true.
		assertEquals(0, TransactionRunner.run(detail("1"), DynamicResponseCommand.class.getName()).getTablesCount());
	}

	@Test
	public void otherwiseTheValidationResponseFlagIsSet() {
		Detail out = TransactionRunner.run(detail("0"), DynamicResponseCommand.class.getName());
		assertEquals("1", out.findFieldByName(DynamicResponseCommand.VALIDATION_RESPONSE).getValue());
		assertEquals(3, out.getTablesCount());
		assertNull(out.getResponse());
	}
}
