/*
 * Walks the coordinate card flow end to end. The user's card file is deleted, a card is requested
 * with IdentityProtectRequestCodeCard, and the mailed card text is read back. answer then asks for
 * three coordinates with GetIdentityProtectTokens and validates the answers with
 * ValidateIdentityProtectTokens. Each step is a separate run, so state carries over only through
 * stored data, such as the card file, the mail and the failed-attempt count.
 */
package com.torravio.ibanking.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.maintenance.IdentityProtectRequestCodeCard;
import com.torravio.processor.TransactionRunner;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** E10, E11: the coordinates asked and their validation, on a card requested with E9, across separate requests. */
public class IdentityProtectTokensTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail run(Detail detail, Class<?> command) {
		// Every request carries the same IP address.
		detail.setIpaddress("127.0.0.10");
		return TransactionRunner.run(detail, command.getName());
	}

	/** Asks the coordinates, answers them from the mailed card (the first one wrong, or the first one each time) and validates. */
	private static Detail answer(String card, String type, String mode) {
		// type is the expected TIPOTRANSACCION: the first test expects A until a right answer, and
		// T after it.
		Detail asked = run(Fixture.detail("U10DANI", 10), GetIdentityProtectTokens.class);
		assertEquals(type, asked.findFieldByName("TIPOTRANSACCION").getValue());
		Table tokens = asked.findTableByName("TOKENS");
		assertEquals(3, tokens.getRecordCount());
		String first = null;
		for (Record record : tokens.getRecords()) {
			// In repeat mode every token after the first is overwritten with the first, so one
			// coordinate is answered three times.
			if (first != null && "repeat".equals(mode)) {
				record.findFieldByName("TOKEN").setValue(first);
			}
			String token = record.findFieldByName("TOKEN").getStringValue();
			// A token is a column letter followed by a row digit. The digit picks the piece after
			// splitting the mailed HTML on "<td><b>", and the letter counts cells from A as 1. For
			// B3 that is piece 3 and its second "<td>" cell, cut at the next tag.
			String value = card.split("<td><b>")[token.charAt(1) - '0'].split("<td>")[token.charAt(0) - 'A' + 1].replaceAll("<.*", "");
			// In wrong mode only the first answer is replaced with "0".
			record.addField(new Field("VALOR", first == null && "wrong".equals(mode) ? "0" : value));
			first = first == null ? token : first;
		}
		return run(asked, ValidateIdentityProtectTokens.class);
	}

	@Test
	public void activatesTheCardThenValidatesTransactions() throws Exception {
		// Deleting the user's card file leaves no card, so asking for tokens answers HBK038.
		new File(StubSettings.get("identityprotect.folder"), "U10DANI.properties").delete();
		assertEquals("HBK038", run(Fixture.detail("U10DANI", 10), GetIdentityProtectTokens.class).getResponse().getCode());
		run(Fixture.detail("U10DANI", 10), IdentityProtectRequestCodeCard.class);
		// Reads the mailed message whose text contains the given phrase.
		String card = Fixture.mail("dani@u10.example", "Estimado usuario OBA1004");
		assertEquals("HBK045", answer(card, "A", "wrong").getResponse().getCode());
		// The wrong answer adds one failed attempt.
		assertEquals(1, Fixture.value("SELECT INTENTOSFALLIDOS FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U10DANI'"));
		assertNull(answer(card, "A", "right").getResponse());
		// A right answer on type A sends an activation mail.
		assertNotNull(Fixture.mail("dani@u10.example", "activada"));
		assertNull(answer(card, "T", "right").getResponse());
		assertEquals("HBK045", answer(card, "T", "wrong").getResponse().getCode());
		// Repeating one coordinate is refused as well.
		assertEquals("HBK045", answer(card, "T", "repeat").getResponse().getCode());
	}

	@Test
	public void refusesAnIncompleteTokenTable() {
		Detail detail = Fixture.detail("U10DANI", 10, "TIPOTRANSACCION", "T");
		// With no TOKENS table the answer is HBK040.
		assertEquals("HBK040", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
		Fixture.table(detail, "TOKENS").addRecord(new Record());
		// A token table whose only record is empty answers HBK044.
		assertEquals("HBK044", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
		detail.findFieldByName("TIPOTRANSACCION").setValue("X");
		// An unknown transaction type X answers HBK042.
		assertEquals("HBK042", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
	}
}
