/*
 * Covers RetrieveUserInformation and the static helpers of OfficeBankingUtil. The retrieval tests
 * check that the user's person lands in CPERSONA, in SID and in the criteria of the named tables.
 * A user without a person is refused. The helper test checks password extraction and verification,
 * then the validation-message flag.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.CriterionType;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

/** A28 RetrieveUserInformation, A29 OfficeBankingUtil. */
public class UserInformationTest {

	/**
	 * After the "=" come the TABLE.FIELD pairs whose criteria receive the user's person.
	 */
	private static final String RETRIEVE = RetrieveUserInformation.class.getName() + "=TCUENTA.CPERSONA_CLIENTE,TCUENTASPERSONA.CPERSONA";

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void retrievesThePersonOfTheUserIntoTheCriteria() {
		// Built from XML so the detail carries a session id and a JOIN criterion already on
		// TCUENTA.
		Detail detail = new Detail(new XMLParser("<DETAIL user='U6CONSULTA' company='6' sessionid='S6-77'><TABLE name='TCUENTA' alias='c'>"
				+ "<CRITERION name='CPERSONA_CLIENTE' kind='JOIN' type='Integer'>1</CRITERION></TABLE><TABLE name='TCUENTASPERSONA' alias='p'/></DETAIL>"));
		Detail result = TransactionRunner.run(detail, RETRIEVE);
		assertEquals(600, result.findFieldByName("CPERSONA").getValue());
		assertEquals("S6-77", result.findFieldByName("SID").getValue());
		assertEquals(600, result.findTableByAlias("c").findCriterionByName("CPERSONA_CLIENTE", CriterionType.JOIN).getValue());
		// The existing JOIN criterion is overwritten with 600 rather than joined by a second one.
		assertEquals(1, result.findTableByAlias("c").getCriteria().size());
		// TCUENTASPERSONA had no criterion, so one is added with condition "=".
		Criterion added = result.findTableByAlias("p").findCriterionByName("CPERSONA");
		assertEquals(600, added.getValue());
		assertEquals("=", added.getCondition());
	}

	@Test
	public void givenPersonAndSidAreKeptAndAUserWithoutPersonIsRefused() {
		// The CPERSONA and SID given up front are kept, even though this user has no person of its
		// own.
		Detail detail = Fixture.detail("U6SINPERSONA", 6, "CPERSONA", "601", "SID", "S6-OLD");
		Fixture.table(detail, "TCUENTA");
		Detail result = TransactionRunner.run(detail, RETRIEVE);
		assertEquals("S6-OLD", result.findFieldByName("SID").getValue());
		assertEquals(601, result.findTableByAlias("TCUENTA").findCriterionByName("CPERSONA_CLIENTE").getValue());

		detail = Fixture.detail("U6SINPERSONA", 6);
		// With no CPERSONA given, the same user is refused with VIS928.
		assertEquals("VIS928", TransactionRunner.run(detail, RETRIEVE).getResponse().getCode());
	}

	@Test
	public void officeBankingUtilCalls() throws Exception {
		// keyboard 5730291846, positions 8 7 4 6: 4821
		assertEquals("4821", OfficeBankingUtil.getRealPassword("57302918468746"));
		try {
			// These calls go through Helper's session, which finally closes and clears so later
			// tests start without it; changing the last digit makes verification fail.
			assertTrue(OfficeBankingUtil.verifyTransactionalPassword("6000000001", "57302918468746"));
			assertFalse(OfficeBankingUtil.verifyTransactionalPassword("6000000001", "57302918468740"));
		} finally {
			Helper.getSession().close();
			Helper.setSession(null);
		}
		Detail detail = Fixture.detail("U6ADMIN", 6);
		// The check is true with no VALIDATION_RESPONSE field and with "0", and false with "1".
		assertTrue(OfficeBankingUtil.isValidationMessage(detail));
		detail.findFieldByNameCreate("VALIDATION_RESPONSE").setValue("0");
		assertTrue(OfficeBankingUtil.isValidationMessage(detail));
		detail.findFieldByName("VALIDATION_RESPONSE").setValue("1");
		assertFalse(OfficeBankingUtil.isValidationMessage(detail));
	}
}
