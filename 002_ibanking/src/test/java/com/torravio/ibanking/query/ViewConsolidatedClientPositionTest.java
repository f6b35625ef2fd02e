/*
 * Drives ViewConsolidatedClientPosition the way a screen does. A first request is followed by
 * repeated posts of the printed Detail with one of SEARCH_PRESSED, NEXT_PRESSED or PREV_PRESSED
 * set. Each post goes through XML and back, so the state the query needs on the next call, such as
 * the page number, ORIGINAL_SINCE, SINCE and TO, must travel in the Detail itself. Every page is
 * checked for its row count under a page size of 2, its SUMMARY balances and HAS_MORE_REGISTERS.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewConsolidatedClientPositionTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/** The first statement page (search pressed, no dates: this month up to the accounting date), 2 rows a page. */
	private static Detail firstPage(Object... nameValues) {
		// The three button fields are created here so that press can find them later with
		// findFieldByName, which gives null, not a new field, for an absent name.
		Detail detail = Fixture.detail("CCUENTA", "0401", "SEARCH_PRESSED", "1", "NEXT_PRESSED", "0", "PREV_PRESSED", "0");
		for (int i = 0; i < nameValues.length; i += 2) {
			detail.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
		}
		// With a page size of 2, the five rows of this period split into pages of 2, 2 and 1.
		Fixture.table(detail, "CONSOLIDATED", 2);
		Fixture.table(detail, "SUMMARY", null);
		return Fixture.run(detail, ViewConsolidatedClientPosition.class);
	}

	/** Sends the printed Detail back with one button pressed, its screen tables emptied. */
	private static Detail press(Detail printed, String button, Object... nameValues) {
		// Rebuilding from toXml keeps only what the XML carries, as a post from the screen would.
		Detail detail = new Detail(new XMLParser(printed.toXml()));
		// Emptied so that the next response's rows and summary come only from this run, not from
		// the page before.
		detail.findTableByAlias("CONSOLIDATED").clearRecords();
		detail.findTableByAlias("SUMMARY").clearRecords();
		for (String name : new String[] { "SEARCH_PRESSED", "NEXT_PRESSED", "PREV_PRESSED" }) {
			// Exactly one button ends up "1" and the other two "0".
			detail.findFieldByName(name).setValue(name.equals(button) ? "1" : "0");
		}
		for (int i = 0; i < nameValues.length; i += 2) {
			// findFieldByName needs the field to be in the printed Detail already; a missing one
			// gives null and a NullPointerException.
			detail.findFieldByName((String) nameValues[i]).setValue(nameValues[i + 1]);
		}
		return Fixture.run(detail, ViewConsolidatedClientPosition.class);
	}

	private static void assertPage(Detail detail, int page, int rows, String initial, String closing, String more) {
		assertEquals(Integer.valueOf(page), detail.findTableByAlias("CONSOLIDATED").getPageNumber());
		assertEquals(rows, detail.findTableByAlias("CONSOLIDATED").getRecordCount());
		assertEquals(initial, Fixture.cell(detail, "SUMMARY", 0, "INITIALBALANCE"));
		assertEquals(closing, Fixture.cell(detail, "SUMMARY", 0, "CLOSINGBALANCE"));
		assertEquals(more, detail.findFieldByName("HAS_MORE_REGISTERS").getValue());
	}

	@Test
	public void pagesThroughTheStatementWithTheBalancesKeptInTheDetail() {
		Detail detail = firstPage();
		// The balances chain from page to page: page 1 runs 700.00 to 770.00, page 2 opens at that
		// 770.00 and closes at 750.00, and page 3 runs 750.00 to 755.00.
		assertPage(detail, 1, 2, "700.00", "770.00", "1");
		assertEquals("2026-12-01", detail.findFieldByName("ORIGINAL_SINCE").getValue());
		assertEquals("CAJERO-OFI DEPOSITO", Fixture.cell(detail, "CONSOLIDATED", 0, "DESCRIPCION"));
		assertEquals("800.00", Fixture.cell(detail, "CONSOLIDATED", 0, "SALDO"));
		assertEquals("JUAN OFICIAL", Fixture.cell(detail, "CONSOLIDATED", 0, "OFICIALCUENTA"));
		detail = press(detail, "NEXT_PRESSED");
		assertPage(detail, 2, 2, "770.00", "750.00", "1");
		detail = press(detail, "NEXT_PRESSED");
		// The last page has 1 row and HAS_MORE_REGISTERS "0", while SHOW_PREV "1" lets the screen
		// go back. On page 1 SHOW_PREV is "0".
		assertPage(detail, 3, 1, "750.00", "755.00", "0");
		assertEquals("1", detail.findFieldByName("SHOW_PREV").getValue());
		detail = press(detail, "PREV_PRESSED");
		// Going back gives the same figures for pages 2 and 1 as the forward pass.
		assertPage(detail, 2, 2, "770.00", "750.00", "1");
		detail = press(detail, "PREV_PRESSED");
		assertPage(detail, 1, 2, "700.00", "770.00", "1");
		assertEquals("0", detail.findFieldByName("SHOW_PREV").getValue());
	}

	@Test
	public void theFirstLoadWithoutSearchPagesThroughThisMonth() {
		// With SEARCH_PRESSED "0", the first load pages the same way as an empty search.
		Detail detail = firstPage("SEARCH_PRESSED", "0");
		assertPage(detail, 1, 2, "700.00", "770.00", "1");
		detail = press(detail, "NEXT_PRESSED");
		assertPage(detail, 2, 2, "770.00", "750.00", "1");
		assertPage(press(detail, "PREV_PRESSED"), 1, 2, "700.00", "770.00", "1");
	}

	@Test
	public void aSearchStartsAgainAtTheFirstPageOfItsPeriod() {
		Detail detail = press(firstPage(), "NEXT_PRESSED");
		// SINCE is given as day/month/two-digit year and TO in ISO form. ORIGINAL_SINCE comes back
		// in ISO form, and paging restarts at page 1 with SHOW_PREV "0" even though the previous
		// page was 2.
		detail = press(detail, "SEARCH_PRESSED", "SINCE", "03/12/26", "TO", "2026-12-05");
		assertPage(detail, 1, 2, "800.00", "790.00", "1");
		assertEquals("2026-12-03", detail.findFieldByName("ORIGINAL_SINCE").getValue());
		assertEquals("0", detail.findFieldByName("SHOW_PREV").getValue());
		detail = press(detail, "NEXT_PRESSED");
		// The searched period holds three rows, 2 then 1, and TO keeps its value on the next page.
		assertPage(detail, 2, 1, "790.00", "750.00", "0");
		assertEquals("2026-12-05", detail.findFieldByName("TO").getValue());
		assertPage(press(detail, "PREV_PRESSED"), 1, 2, "800.00", "790.00", "1");
		// An eight-digit SINCE with no separators is rejected with response code ERROR.
		assertEquals("ERROR", press(detail, "SEARCH_PRESSED", "SINCE", "20261203").getResponse().getCode());
	}

	@Test
	public void showsOnlyTheRowsOfTheFilterAndSide() {
		// FILTER "ret" with BALANCE "d" keeps page 1's single debit row that matches, while the
		// SUMMARY balances and HAS_MORE_REGISTERS stay those of the unfiltered page. BALANCE "c"
		// keeps no rows.
		Detail detail = firstPage("FILTER", "ret", "BALANCE", "d");
		assertPage(detail, 1, 1, "700.00", "770.00", "1");
		assertEquals("30.00", Fixture.cell(detail, "CONSOLIDATED", 0, "DEBITO"));
		assertEquals(0, firstPage("FILTER", "ret", "BALANCE", "c").findTableByAlias("CONSOLIDATED").getRecordCount());
	}
}
