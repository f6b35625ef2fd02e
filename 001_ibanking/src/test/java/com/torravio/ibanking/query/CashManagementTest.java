/*
 * Checks the batch commands. CashManagement lists batches by number, by company role or by user.
 * CashManagementDetail shows one batch and its rejected rows. CashManagementHistoryQuery filters
 * paid rows by id, amount and date range, and CashManagementTemplateQuery lists templates by type.
 * Each run first attaches an empty table under the alias the command fills, then reads that table
 * back from the returned detail.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class CashManagementTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Table run(Detail detail, Class<?> command, String alias) {
		Fixture.table(detail, alias);
		return TransactionRunner.run(detail, command.getName()).findTableByAlias(alias);
	}

	/**
	 * Returns the raw value, so each assertion fixes its type: the date is a String, and the total
	 * is a BigDecimal whose scale must match.
	 */
	private static Object value(Table table, int record, String name) {
		return table.findRecordByNumber(record).findFieldByName(name).getValue();
	}

	@Test
	public void listsBatchesByIdByCompanyAndByUser() throws Exception {
		// Batch 1 of company 802 gives one row. Its date is formatted dd-MM-yyyy HH:mm:ss, its
		// total has six decimals, and it holds one record and one error.
		Table batch = run(Fixture.detail("8000000006", 8, "CPERSONA", "802", "NUMEROLOTE", "1", "REFERENCIA", "NOMINA MARZO"),
				CashManagement.class, "TCASHMANAGEMENT");
		assertEquals(1, batch.getRecordCount());
		assertEquals("15-03-2026 10:20:30", value(batch, 0, "FECHA"));
		assertEquals(new BigDecimal("225.750000"), value(batch, 0, "TOTAL"));
		assertEquals("1 1", value(batch, 0, "NUMEROREGISTROS") + " " + value(batch, 0, "NUMEROREGISTROSERROR"));
		// Batch 3 is looked up the same way and also reports one record and one error.
		batch = run(Fixture.detail("8000000006", 8, "CPERSONA", "802", "NUMEROLOTE", "3", "REFERENCIA", "NOMINA FEBRERO"),
				CashManagement.class, "TCASHMANAGEMENT");
		assertEquals("1 1", value(batch, 0, "NUMEROREGISTROS") + " " + value(batch, 0, "NUMEROREGISTROSERROR"));
		// roles 16 and 18 see the company's batches, others their own; cancelled ones are left out
		Detail detail = Fixture.detail("8000000006", 8, "CPERSONA", "802", "LISTAPLANILLA", "true");
		detail.setRole(16);
		Fixture.table(detail, "TPLANILLA");
		Table company = run(detail, CashManagement.class, "TCASHMANAGEMENT");
		// Role 16 sees two batches of the company, and the first belongs to user 8000000007, not
		// to the caller.
		assertEquals(2, company.getRecordCount());
		assertEquals("8000000007", value(company, 0, "CUSUARIO"));
		assertEquals("ROL", detail.findTableByAlias("TPLANILLA").findRecordByNumber(0).findFieldByName("CTIPOPLANILLA").getValue());
		detail = Fixture.detail("8000000006", 8, "CPERSONA", "802");
		detail.setRole(17);
		// Role 17 sees only one batch, NOMINA MARZO.
		Table user = run(detail, CashManagement.class, "TCASHMANAGEMENT");
		assertEquals(1, user.getRecordCount());
		assertEquals("NOMINA MARZO", value(user, 0, "REFERENCIA"));
	}

	@Test
	public void detailShowsTheBatchAndItsRejectedRows() throws Exception {
		Detail detail = Fixture.detail("8000000006", 8, "CPERSONA", "802", "CUSUARIO", "8000000006", "NUMEROLOTE", "1", "REFERENCIA", "NOMINA MARZO");
		Fixture.table(detail, "TCASHMANAGEMENT");
		// The detail command fills both tables. TCASHMANAGEMENT gets the template description, and
		// TCASHMANAGEMENTDETAIL gets the one rejected row with its account and reason.
		Table rows = run(detail, CashManagementDetail.class, "TCASHMANAGEMENTDETAIL");
		assertEquals("PLANILLA DE SUELDOS", value(detail.findTableByAlias("TCASHMANAGEMENT"), 0, "TIPOPLANILLA"));
		assertEquals(1, rows.getRecordCount());
		assertEquals("010010009999", value(rows, 0, "CCUENTA"));
		assertEquals("CUENTA NO EXISTE", value(rows, 0, "DETALLE"));
	}

	@Test
	public void historyFiltersThePaidRows() throws Exception {
		// Dates are passed as dd/MM/yyyy. Between 01/03/2026 and 31/03/2026 one paid row matches
		// the id and the amount of 100.
		Table history = run(Fixture.detail("8000000006", 8, "DETALLE", "true", "IDENTIFICACION", "080200000", "MONTO", "100",
				"CDESDE", "01/03/2026", "CHASTA", "31/03/2026"), CashManagementHistoryQuery.class, "THISTORYPLANILLA");
		assertEquals(1, history.getRecordCount());
		assertEquals("010-01-0000811", value(history, 0, "CUENTA"));
		assertEquals("NOMINA MARZO", value(history, 0, "REFERENCIA"));
		// a range across months keeps every day inside it
		assertEquals(2, run(Fixture.detail("8000000006", 8, "DETALLE", "true", "IDENTIFICACION", "080200000", "MONTO", "100",
				"CDESDE", "14/03/2026", "CHASTA", "01/04/2026"), CashManagementHistoryQuery.class, "THISTORYPLANILLA").getRecordCount());
		// With none of the filter fields, the history is empty.
		assertEquals(0, run(Fixture.detail("8000000006", 8), CashManagementHistoryQuery.class, "THISTORYPLANILLA").getRecordCount());
	}

	@Test
	public void templatesListThePlans() throws Exception {
		Detail detail = Fixture.detail("8000000006", 8);
		Table lov = Fixture.table(detail, "lovPlanilla");
		lov.setRequestedRecords(10);
		Criterion criterion = new Criterion(null, "CTIPOPLANILLA", "ROL");
		// The criterion's condition is set explicitly to "=" for an exact match on the template
		// type.
		criterion.setCondition("=");
		lov.addCriterion(criterion);
		lov = TransactionRunner.run(detail, CashManagementTemplateQuery.class.getName()).findTableByAlias("lovPlanilla");
		assertEquals(1, lov.getRecordCount());
		assertEquals("PLANILLA DE SUELDOS", value(lov, 0, "DESCRIPCION"));
	}
}
