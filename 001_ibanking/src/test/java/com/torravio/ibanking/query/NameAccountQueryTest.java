/*
 * Checks NameAccountQuery. For CUENTA_DESTINO it writes the holder's name into TITULAR_DESTINO and
 * the currency into CMONEDA. For an unknown account it answers with a message naming that account.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameAccountQueryTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void givesTheDestinationAccountsNameAndCurrency() {
		// No table is attached; both results are read as plain fields of the returned detail.
		Detail detail = TransactionRunner.run(Fixture.detail("U9ANA", 9, "CUENTA_DESTINO", "04000000903"),
				NameAccountQuery.class.getName());
		assertEquals("AHORROS LUIS", detail.findFieldByName("TITULAR_DESTINO").getValue());
		assertEquals("USD", detail.findFieldByName("CMONEDA").getValue());
	}

	@Test
	public void refusesAnUnknownAccount() {
		Detail detail = TransactionRunner.run(Fixture.detail("U9ANA", 9, "CUENTA_DESTINO", "04000000999"),
				NameAccountQuery.class.getName());
		// The unknown number appears inside the message itself.
		assertEquals("LA CUENTA INGRESADA 04000000999 NO EXISTE", detail.getResponse().getMessage());
	}
}
