/*
 * Runs IdentityProtectRequestCodeCard for company 10 users and checks the returned flag, the mail
 * that was sent and the refusal code. request deletes the user's properties file in the
 * "identityprotect.folder" folder before the run, so each test starts with no card on record.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class IdentityProtectRequestCodeCardTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail request(String user) {
		// Without this delete, a card stored by an earlier run would make the first call behave
		// like a repeat request.
		new File(StubSettings.get("identityprotect.folder"), user + ".properties").delete();
		return TransactionRunner.run(Fixture.detail(user, 10), IdentityProtectRequestCodeCard.class.getName());
	}

	@Test
	public void requestsAndMailsACardOnce() throws Exception {
		assertEquals("1", request("U10ANA").findFieldByName("_TARJETA_SOLICITADA").getValue());
		String mail = Fixture.mail("ana@u10.example", "<table>");
		assertTrue(mail.contains("Estimado usuario U10ANA"));
		// Split length minus one counts the occurrences: the mail holds six "<tr>" rows, and the
		// text after the fifth bold cell holds ten further plain cells.
		assertEquals(6, mail.split("<tr>").length - 1);
		assertEquals(11, mail.split("<td><b>")[5].split("<td>").length);
		// This call skips the delete, so the card stored by the first call makes the command leave
		// the flag unset.
		Detail again = TransactionRunner.run(Fixture.detail("U10ANA", 10), IdentityProtectRequestCodeCard.class.getName());
		assertNull(again.findFieldByName("_TARJETA_SOLICITADA"));
	}

	@Test
	public void refusesAUserWithoutMailAddress() {
		assertEquals("IB-501", request("U10BETO").getResponse().getCode());
	}
}
