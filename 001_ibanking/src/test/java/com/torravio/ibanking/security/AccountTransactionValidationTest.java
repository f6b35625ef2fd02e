/*
 * Checks AccountTransactionValidation, which filters the accounts in a detail's TCUENTA table for
 * the caller. kept runs it for one user, role, channel and transaction. It then reduces the
 * outcome to the response code followed by the accounts left.
 */
package com.torravio.ibanking.security;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountTransactionValidationTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/** Runs the check for the user on menu 18/0701 with the three accounts; gives the accounts kept. */
	private static String kept(String user, int role, String channel, String transaction) {
		Detail detail = Fixture.detail(user, 7);
		detail.setRole(role);
		detail.setChannel(channel);
		// Subsystem and version are fixed; only user, role, channel and transaction vary.
		detail.setSubsystem("18");
		detail.setTransaction(transaction);
		detail.setVersion("01");
		Table table = Fixture.table(detail, "TCUENTA");
		// The middle account is 703, so a removal shows up as a gap between 701 and 702.
		for (String account : new String[] { "04000000701", "04000000703", "04000000702" }) {
			Record record = new Record();
			record.setValue("CUENTAP", account);
			table.addRecord(record);
		}
		detail = TransactionRunner.run(detail, AccountTransactionValidation.class.getName());
		// The code comes first, or an empty string when there is no response; trim then drops the
		// leading space, giving for example "04000000701 04000000702".
		StringBuilder sb = new StringBuilder(detail.getResponse() == null ? "" : detail.getResponse().getCode());
		for (Record record : table.getRecords()) {
			sb.append(' ').append(record.getValue("CUENTAP"));
		}
		return sb.toString().trim();
	}

	@Test
	public void keepsOnlyTheAccountsAnOfficeUserMayUse() {
		// On WEB with role 17, 04000000703 is removed.
		assertEquals("04000000701 04000000702", kept("7000000001", 17, "WEB", "0701"));
	}

	@Test
	public void otherChannelsAndRolesAreLeftAloneAndAnUnallowedTransactionIsRefused() {
		assertEquals("04000000701 04000000703 04000000702", kept("7000000001", 17, "BRANCH", "0701"));
		assertEquals("04000000701 04000000703 04000000702", kept("7000000005", 4, "WEB", "0701"));
		// An unallowed transaction answers OBA-XXX and leaves all three accounts in place.
		assertEquals("OBA-XXX 04000000701 04000000703 04000000702", kept("7000000002", 18, "WEB", "0799"));
	}
}
