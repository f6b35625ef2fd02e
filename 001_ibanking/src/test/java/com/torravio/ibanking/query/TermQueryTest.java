/*
 * Checks TermQuery, which lists a person's term deposits into the PLAZO table: person 901 has two
 * and person 902 has none.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class TermQueryTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void listsThePersonsTermDeposits() {
		Detail detail = Fixture.detail("u9", 9, "CPERSONA", "901");
		Fixture.table(detail, "PLAZO");
		Table plazo = TransactionRunner.run(detail, TermQuery.class.getName()).findTableByAlias("PLAZO");
		assertEquals(2, plazo.getRecordCount());
		// Records are read by position, so the test depends on the order the query returns them
		// in.
		assertEquals("05000000901", plazo.findRecordByNumber(0).findFieldByName("CCUENTA").getStringValue());
		assertEquals("2500.00", plazo.findRecordByNumber(1).findFieldByName("IMPORTE").getStringValue());
	}

	@Test
	public void leavesOutAccountsThatAreNotTermDeposits() {
		Detail detail = Fixture.detail("u9", 9, "CPERSONA", "902");
		Fixture.table(detail, "PLAZO");
		// Person 902 has accounts, but none of them is a term deposit, so PLAZO stays empty.
		assertEquals(0, TransactionRunner.run(detail, TermQuery.class.getName()).findTableByAlias("PLAZO").getRecordCount());
	}
}
