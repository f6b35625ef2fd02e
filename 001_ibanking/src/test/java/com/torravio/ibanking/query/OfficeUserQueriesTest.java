/*
 * Checks three company 5 commands, each run as user 5000000002: the message listing over a date
 * range, image loading by code, and the PIN check. Each call builds a fresh detail with
 * Fixture.detail and runs one command by class name.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs A9 (query), A14, A16: company 5 (fixture section "A1-A17"). */
public class OfficeUserQueriesTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Builds the request, attaches the message table for the command to fill, and returns the
	 * detail that ObtainUserMessages gives back.
	 */
	private static Detail messages(Object... nameValues) {
		Detail detail = Fixture.detail("5000000002", 5, nameValues);
		Fixture.table(detail, "TUSUARIOSMENSAJESIBANKING");
		return TransactionRunner.run(detail, ObtainUserMessages.class.getName());
	}

	@Test
	public void listsMessagesInDateRange() {
		// CDESDE and CHASTA bound the range as day/month/year strings; CONSULTA 1 is also given
		// here.
		Table table = messages("CPERSONA", "501", "CONSULTA", "1", "CDESDE", "01/03/2026", "CHASTA", "30/04/2026")
				.findTableByAlias("TUSUARIOSMENSAJESIBANKING");
		assertEquals(2, table.getRecordCount());
		assertEquals("MENSAJE DOS", table.findRecordByNumber(1).findFieldByName("TEXTOMENSAJE").getValue());
		// SMENSAJE comes back as an Integer, so it compares equal to the boxed 1.
		assertEquals(1, table.findRecordByNumber(0).findFieldByName("SMENSAJE").getValue());
		// The same range without CONSULTA lists no messages.
		assertEquals(0, messages("CPERSONA", "501", "CDESDE", "01/03/2026", "CHASTA", "30/04/2026")
				.findTableByAlias("TUSUARIOSMENSAJESIBANKING").getRecordCount());
	}

	@Test
	public void loadsImage() {
		Detail detail = TransactionRunner.run(Fixture.detail("5000000002", 5, "CIMAGEN", "5500"), ImageLoader.class.getName());
		// IMAGEN holds raw bytes, compared element by element with the bytes of "JPEG-5".
		assertArrayEquals("JPEG-5".getBytes(), (byte[]) detail.findFieldByName("IMAGEN").getValue());
		detail = TransactionRunner.run(Fixture.detail("5000000002", 5, "CIMAGEN", "5599"), ImageLoader.class.getName());
		// An unknown image code leaves no IMAGEN field and sets no error response.
		assertNull(detail.findFieldByName("IMAGEN"));
		assertNull(detail.getResponse());
	}

	@Test
	public void checksPinAsPassword() {
		Detail detail = TransactionRunner.run(Fixture.detail("5000000002", 5, "PIN", "clave501"), OfficeValidatePassword.class.getName());
		assertNull(detail.getResponse());
		detail = TransactionRunner.run(Fixture.detail("5000000002", 5, "PIN", "clave999"), OfficeValidatePassword.class.getName());
		// A wrong PIN answers SEG002.
		assertEquals("SEG002", detail.getResponse().getCode());
	}
}
