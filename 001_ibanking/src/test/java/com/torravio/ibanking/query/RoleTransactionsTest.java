/*
 * Checks the role and transaction listings for customer 600 of company 6. It reuses request, run
 * and values from OfficeUserListsTest, so requests are built for U6ADMIN and results are compared
 * as sorted column values. Inputs that the commands read outside the criteria are added as fields
 * with findFieldByNameCreate. The last test also drives paging through the table's page number and
 * requested record count, and reads the hasMorePages flag from the detail's XML.
 */
package com.torravio.ibanking.query;

import static com.torravio.ibanking.query.OfficeUserListsTest.request;
import static com.torravio.ibanking.query.OfficeUserListsTest.run;
import static com.torravio.ibanking.query.OfficeUserListsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;

import org.junit.BeforeClass;
import org.junit.Test;

/** A23-A27: role 17 of company 6 has transactions 0601, 0602 and 0603 (not internal); applicant 6000000001 has rights. */
public class RoleTransactionsTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void userTransactionsOfARole() {
		Detail detail = request("TROLTRANSACCIONESIBANKING");
		// The role and the user to query go in as plain fields, not as criteria.
		detail.findFieldByNameCreate("CROL_CONSULTA").setValue("17");
		detail.findFieldByNameCreate("CUSUARIO_CONSULTA").setValue("6000000001");
		Detail result = run(detail, OfficeUserTransactionQuery.class);
		// 0603 belongs to the role too, but it is not listed for this user.
		assertEquals("[0601, 0602]", values(result, "TROLTRANSACCIONESIBANKING", "CTRANSACCION"));
		// the right on 0100000602 has expired
		assertEquals("[0100000601, 0100000601]", values(result, "TROLTRANSACCIONESIBANKING", "CCUENTA"));
		assertEquals("[CARLA SOLICITA, CARLA SOLICITA]", values(result, "TROLTRANSACCIONESIBANKING", "EMBOSS"));
		// a user code that is not a number (OBA6011's row above made the query fail for every user)
		detail.findFieldByName("CPERSONA").setValue("601");
		detail.findFieldByName("CUSUARIO_CONSULTA").setValue("OBA6011");
		assertEquals("[10101000611, 20201000611, 20202000611, 33001000611]", values(run(detail, OfficeUserTransactionQuery.class), "TROLTRANSACCIONESIBANKING", "CCUENTA"));

		// Without CPERSONA the command reports this fixed message.
		detail.findFieldByName("CPERSONA").setValue(null);
		assertEquals("ERROR OBTENIENDO TRANSACCIONES POR USUARIO", run(detail, OfficeUserTransactionQuery.class).getResponse().getMessage());
	}

	@Test
	public void transactionListOfARoleFiltersOnCriteria() {
		// VERSIONTRANSACCION is given a null value; of the 06 transactions, only 0602 has a
		// description starting with T.
		Detail detail = request("TCOMPANIAROLES", "CSUBSISTEMA", "18", "CTRANSACCION", "06%", "VERSIONTRANSACCION", null, "DESCRIPCION", "T%");
		detail.findFieldByNameCreate("CROL").setValue("17");
		Detail result = run(detail, OfficeTransactionListQuery.class);
		assertEquals("[0602]", values(result, "TCOMPANIAROLES", "CTRANSACCION"));
		assertEquals("[TRANSFERENCIAS]", values(result, "TCOMPANIAROLES", "DESCRIPCION"));

		// a missing criterion: the table is left as it was, and the error is reported
		detail = request("TCOMPANIAROLES", "CSUBSISTEMA", "18");
		detail.findFieldByNameCreate("CROL").setValue("17");
		result = run(detail, OfficeTransactionListQuery.class);
		// "[]" here means the table holds no records.
		assertEquals("[]", values(result, "TCOMPANIAROLES", "CTRANSACCION"));
		assertEquals("ERROR", result.getResponse().getCode());
	}

	@Test
	public void transactionRolListWrapsFailures() {
		// CTRANSACCION % lists all three of the role's transactions.
		Detail result = run(request("TCOMPANIAROLES", "CROL", "17", "CTRANSACCION", "%"), OfficeTransactionRolListQuery.class);
		assertEquals("[0601, 0602, 0603]", values(result, "TCOMPANIAROLES", "CTRANSACCION"));

		Detail noLanguage = request("TCOMPANIAROLES", "CROL", "17");
		noLanguage.findFieldByName("CIDIOMA").setValue(null);
		// Without CIDIOMA the failure is reported with this message.
		assertEquals("ERROR OBTENIENDO TRANSACCIONES POR ROL", run(noLanguage, OfficeTransactionRolListQuery.class).getResponse().getMessage());
	}

	@Test
	public void bankingTransactionsOfMappedUsers() {
		Detail result = run(request("TUSUARIOS"), OfficeBankingTransactions.class);
		// One row per user and transaction, so a user with two transactions appears twice.
		assertEquals("[carla6, carla6, dora6]", values(result, "TUSUARIOS", "CUSUARIO"));
		// TRANSACCION carries both descriptions joined by " / ".
		assertEquals("[SALDOS / BALANCES, SALDOS / BALANCES, TRANSFERENCIAS / TRANSFERS]", values(result, "TUSUARIOS", "TRANSACCION"));
		assertEquals("[6000000001, 6000000001, 6000000002]", values(result, "TUSUARIOS", "CUSUARIOSISTEMA"));

		Detail noPerson = request("TUSUARIOS");
		noPerson.findFieldByName("CPERSONA").setValue(null);
		// Without CPERSONA nothing is listed; no response is asserted.
		assertEquals("[]", values(run(noPerson, OfficeBankingTransactions.class), "TUSUARIOS", "CUSUARIO"));
	}

	@Test
	public void transactionLookUpPagesInternalTransactions() {
		// Six criteria as pairs; the pair at index 5 is VERSION %.
		String[] criteria = { "ROL", "17", "DESCRIPCION_ES", "%", "DESCRIPCION_EN", "%", "SUBSISTEMA", "18", "TRANSACCION", "%", "VERSION", "%" };
		Detail detail = request("TCOMPANIAROLES", criteria);
		Table table = detail.findTableByAlias("TCOMPANIAROLES");
		// Page 1 with one record per page.
		table.setPageNumber(1);
		table.setRequestedRecords(1);
		Detail result = run(detail, TransactionLookUp.class);
		assertEquals("[0601]", values(result, "TCOMPANIAROLES", "TRANSACCION"));
		assertEquals("[BALANCES]", values(result, "TCOMPANIAROLES", "DESCRIPCION_EN"));
		// The flag is 1 because 0602 is still to come.
		assertTrue(result.toXml().contains("hasMorePages=\"1\""));

		table.setPageNumber(2);
		result = run(detail, TransactionLookUp.class);
		assertEquals("[0602]", values(result, "TCOMPANIAROLES", "TRANSACCION"));
		// Page 2 holds the last transaction, so the flag is 0.
		assertTrue(result.toXml().contains("hasMorePages=\"0\""));

		// a missing criterion: logged, the page is left as it was
		table.getCriteria().remove(5);
		assertEquals("[0602]", values(run(detail, TransactionLookUp.class), "TCOMPANIAROLES", "TRANSACCION"));
	}
}
