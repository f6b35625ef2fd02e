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
		detail.setIpaddress("127.0.0.10");
		return TransactionRunner.run(detail, command.getName());
	}

	/** Asks the coordinates, answers them from the mailed card (the first one wrong if asked) and validates. */
	private static Detail answer(String card, String type, boolean wrong) {
		Detail asked = run(Fixture.detail("U10DANI", 10), GetIdentityProtectTokens.class);
		assertEquals(type, asked.findFieldByName("TIPOTRANSACCION").getValue());
		Table tokens = asked.findTableByName("TOKENS");
		assertEquals(3, tokens.getRecordCount());
		for (Record record : tokens.getRecords()) {
			String token = record.findFieldByName("TOKEN").getStringValue();
			String value = card.split("<td><b>")[token.charAt(1) - '0'].split("<td>")[token.charAt(0) - 'A' + 1].replaceAll("<.*", "");
			record.addField(new Field("VALOR", wrong ? "0" : value));
			wrong = false;
		}
		return run(asked, ValidateIdentityProtectTokens.class);
	}

	@Test
	public void activatesTheCardThenValidatesTransactions() throws Exception {
		new File(StubSettings.get("identityprotect.folder"), "U10DANI.properties").delete();
		assertEquals("HBK038", run(Fixture.detail("U10DANI", 10), GetIdentityProtectTokens.class).getResponse().getCode());
		run(Fixture.detail("U10DANI", 10), IdentityProtectRequestCodeCard.class);
		String card = Fixture.mail("dani@u10.example", "Estimado usuario OBA1004");
		assertEquals("HBK045", answer(card, "A", true).getResponse().getCode());
		assertEquals(1, Fixture.value("SELECT INTENTOSFALLIDOS FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U10DANI'"));
		assertNull(answer(card, "A", false).getResponse());
		assertNotNull(Fixture.mail("dani@u10.example", "activada"));
		assertNull(answer(card, "T", false).getResponse());
		assertEquals("HBK045", answer(card, "T", true).getResponse().getCode());
	}

	@Test
	public void refusesAnIncompleteTokenTable() {
		Detail detail = Fixture.detail("U10DANI", 10, "TIPOTRANSACCION", "T");
		assertEquals("HBK040", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
		Fixture.table(detail, "TOKENS").addRecord(new Record());
		assertEquals("HBK044", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
		detail.findFieldByName("TIPOTRANSACCION").setValue("X");
		assertEquals("HBK042", run(detail, ValidateIdentityProtectTokens.class).getResponse().getCode());
	}
}
