/*
 * Runs ClientDataFinder, keyed by IDENTIFICACION, and ClientDataFinderByAccount, keyed by CCUENTA,
 * between the auxiliary-session open and close commands, then reads the client fields they add to
 * the Detail. The first test writes the three-command chain out by hand; the others get the same
 * chain from Fixture.run.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.helper.CloseFit1Session;
import com.torravio.ibanking.helper.OpenFit1Session;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientDataFinderTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void findsTheClientByIdentification() {
		Detail detail = TransactionRunner.run(Fixture.detail("IDENTIFICACION", "0912345678"),
				OpenFit1Session.class.getName(), ClientDataFinder.class.getName(), CloseFit1Session.class.getName());
		assertEquals("1101", detail.findFieldByName("CPERSONA").getStringValue());
		assertEquals("AV. CENTRAL 10", detail.findFieldByName("DIRECCION").getStringValue());
		assertEquals("042555111", detail.findFieldByName("TELEFONO").getStringValue());
		// FECHACONTABLE comes back as ISO year-month-day text here, unlike FECHA_CONTABLE from the
		// daily movements query.
		assertEquals("2026-12-17", detail.findFieldByName("FECHACONTABLE").getStringValue());
	}

	@Test
	public void findsTheClientOfAnAccount() {
		Detail detail = Fixture.run(Fixture.detail("CCUENTA", "0403"), ClientDataFinderByAccount.class);
		// getValue is compared with a String, so this query stores its fields as text objects
		// rather than numbers.
		assertEquals("1102", detail.findFieldByName("CPERSONA").getValue());
		assertEquals("LUIS MORA", detail.findFieldByName("NOMBRELEGAL").getValue());
		assertEquals("0998765432", detail.findFieldByName("IDENTIFICACION").getValue());
		assertEquals("S-1102", detail.findFieldByName("NUMEROSOCIO").getValue());
	}

	@Test
	public void anUnknownKeyFindsNothingAndAMissingOneFails() {
		// An unknown key is not an error: no CPERSONA field is added, so findFieldByName gives
		// null. A Detail with no key field at all ends with response code "ERROR" instead.
		assertNull(Fixture.run(Fixture.detail("IDENTIFICACION", "0000"), ClientDataFinder.class).findFieldByName("CPERSONA"));
		assertNull(Fixture.run(Fixture.detail("CCUENTA", "0999"), ClientDataFinderByAccount.class).findFieldByName("CPERSONA"));
		assertEquals("ERROR", Fixture.run(Fixture.detail(), ClientDataFinder.class).getResponse().getCode());
		assertEquals("ERROR", Fixture.run(Fixture.detail(), ClientDataFinderByAccount.class).getResponse().getCode());
	}
}
