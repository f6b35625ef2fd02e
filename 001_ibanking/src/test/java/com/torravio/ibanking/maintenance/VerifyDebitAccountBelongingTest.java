/*
 * Checks that VerifyDebitAccountBelonging leaves no response when the debit account belongs to the
 * given person, and returns a distinct code for each way the check fails.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class VerifyDebitAccountBelongingTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static String check(String account, Integer person) {
		Detail detail = Fixture.detail("U9ANA", 9, "CCUENTA_DEBITO", account, "CPERSONA", person);
		detail = TransactionRunner.run(detail, VerifyDebitAccountBelonging.class.getName());
		// A missing response maps to null, so a pass is asserted with assertNull.
		return detail.getResponse() == null ? null : detail.getResponse().getCode();
	}

	@Test
	public void acceptsTheOwnersDebitAccount() {
		assertNull(check("04000000901", 901));
	}

	@Test
	public void refusesAMissingUnknownOrOtherPersonsAccount() {
		// Codes by case: no account gives HB01, unknown account HB013, missing person HB014, and
		// another person's account HB015.
		assertEquals("HB01", check(null, 901));
		assertEquals("HB013", check("04000000999", 901));
		assertEquals("HB015", check("04000000903", 901));
		assertEquals("HB014", check("04000000901", null));
	}
}
