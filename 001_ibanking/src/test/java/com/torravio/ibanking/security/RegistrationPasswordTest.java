/*
 * Runs the registration and password commands through TransactionRunner against the fixture
 * database, which is loaded once per class. Each test checks the response code and message on the
 * Detail, then reads back the rows the command wrote with Fixture.value SQL. Initial registration
 * is tried with complete input and then with each of three kinds of bad input. The home-banking
 * request is sent twice for one user. The forgotten-password case also decrypts the stored
 * password and looks for a new executor thread still running.
 */
package com.torravio.ibanking.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** E6 to E8: initial registration, home-banking request, forgotten password. */
public class RegistrationPasswordTest {

	/**
	 * Fixture.load keeps a static flag, so its script runs once per JVM even though every test
	 * class calls it.
	 */
	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Sends two question/answer pairs, numbered 0 and 1, with TOTAL_PREGUNTAS set from total, so a
	 * total of 3 asks for a third pair that is never sent. A null image still creates CIMAGEN,
	 * only with no value.
	 */
	private static Detail register(String user, int total, Object image) {
		return TransactionRunner.run(Fixture.detail(user, 10, "TOTAL_PREGUNTAS", total, "PREGUNTA_0", "1001", "RESPUESTA_0",
				"Rocky", "PREGUNTA_1", "1003", "RESPUESTA_1", "Azul", "CIMAGEN", image), SaveInitialRegistration.class.getName());
	}

	@Test
	public void saveInitialRegistrationStoresAnswersAndImage() throws Exception {
		Detail detail = register("U10EVA", 2, "1002");
		assertEquals("OK-REGINI", detail.getResponse().getCode());
		assertEquals("REGISTRO DE DATOS DE LOGIN INICIAL EXITOSO", detail.getResponse().getUserMessage());
		// CIMAGEN goes in as the text "1002" and comes back from the user row as the long 1002.
		assertEquals(1002L, Fixture.value("SELECT CIMAGEN_LOGIN FROM TUSUARIOS WHERE CUSUARIO = 'U10EVA'"));
		assertEquals("Azul", Fixture.value("SELECT RESPUESTA FROM TCOMPANYUSERQUESTION WHERE CUSUARIO = 'U10EVA' AND CPREGUNTA = 1003 "
				+ "AND CPERSONA_COMPANIA = 10"));
	}

	@Test
	public void saveInitialRegistrationNeedsAllAnswersTheImageAndTheUser() throws Exception {
		// Each call changes one input: a total of 3 with two answers, then a null image, then a
		// user with no row in the fixture. The count afterwards shows that the rejected
		// registration stored no answers.
		assertEquals("IB-5006", register("U10EVA", 3, "1002").getResponse().getCode());
		assertEquals("IB-5007", register("U10EVA", 2, null).getResponse().getCode());
		assertEquals("IB-5008", register("U10NADIE", 2, "1002").getResponse().getCode());
		assertEquals(0L, Fixture.value("SELECT COUNT(*) FROM TCOMPANYUSERQUESTION WHERE CUSUARIO = 'U10NADIE'"));
	}

	@Test
	public void saveHBSolicitudeStoresTheRequest() throws Exception {
		// Both requests for the same user succeed, so a repeated request is stored as a second row
		// rather than refused.
		for (String identification : new String[] { "1700000010", "1700000011" }) {
			Detail detail = TransactionRunner.run(Fixture.detail("U10NUEVO", 10, "IDENTIFICACION", identification),
					SaveHBSolicitude.class.getName());
			assertEquals("OK-HBREG", detail.getResponse().getCode());
			assertTrue(detail.getResponse().getUserMessage().startsWith("REGISTRO DE HOMEBANKING EXITOSO"));
		}
		assertEquals(2L, Fixture.value("SELECT COUNT(*) FROM TSOLICITUDHOMEBANKING WHERE CUSUARIO = 'U10NUEVO' AND CPERSONA_COMPANIA = 10"));
		// The identification is matched between '>' and '<', that is, as element text inside the
		// DETALLE column; only the second request carries this one.
		assertEquals(1L, Fixture.value("SELECT COUNT(*) FROM TSOLICITUDHOMEBANKING WHERE DETALLE LIKE '%>1700000011<%'"));
	}

	@Test
	public void sendForgotPasswordEmailSetsAndMailsATemporaryPassword() throws Exception {
		Detail detail = Fixture.detail("U10ANA", 10);
		detail.setIpaddress("127.0.0.10");
		// Threads already alive before the command are noted, so that pool threads from earlier
		// work are not taken for the command's.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		assertEquals("OK-EMAIL", TransactionRunner.run(detail, SendForgotPasswordEmail.class.getName()).getResponse().getCode());
		String mail = Fixture.mail("ana@u10.example", "clave temporal");
		// (?s) lets .* run across the mail's lines, and only the word after "clave temporal es "
		// is kept. If that text is absent, replaceAll returns the whole mail, which then fails the
		// length check.
		String password = mail.replaceAll("(?s).*clave temporal es (\\w+) .*", "$1");
		assertEquals(12, password.length());
		// The mailed password must equal what the PASSWORD column holds once decrypted.
		assertEquals(password, new Decrypt().decrypt((String) Fixture.value("SELECT PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U10ANA'")));
		Timestamp expiry = (Timestamp) Fixture.value("SELECT FCADUCIDADPASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U10ANA'");
		assertTrue(expiry.before(Timestamp.valueOf("2026-12-19 00:00:00")));
		// the restore of the previous password is still pending on the command's scheduler
		Thread.sleep(500);
		boolean pending = false;
		// pending becomes true if any one thread meets all three conditions: it is new since the
		// snapshot, its name has the "pool-" prefix that threads from Executors' default thread
		// factory get, and it is still alive after the half-second wait.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			pending |= !threads.contains(thread) && thread.getName().startsWith("pool-") && thread.isAlive();
		}
		assertTrue(pending);
	}

}
