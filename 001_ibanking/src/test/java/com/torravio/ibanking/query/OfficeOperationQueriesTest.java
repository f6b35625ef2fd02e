/*
 * Checks the office operation queries against one route, filed once for the whole class. load runs
 * the fixture and keeps the route number that OfficeSolicitudeTest.file returns for an amount of
 * 2000.00. Each test builds a Detail with the detail helper and attaches the tables the command
 * fills through Fixture.table. It then runs one or more command classes by name with
 * TransactionRunner.run and reads the returned Detail. Every test matches records against that
 * shared route.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.maintenance.OfficeSolicitudeTest;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfficeOperationQueriesTest {

	/**
	 * Route number of the filed request; the lookups find their record by matching it in NRUTA or
	 * NUMERORUTA.
	 */
	private static int route;

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
		route = OfficeSolicitudeTest.file("2000.00");
	}

	/**
	 * Calls Fixture.detail with its second argument fixed at 7 and then sets the caller's role, so
	 * each test only gives the user, the role and the name/value pairs.
	 */
	private static Detail detail(String user, int role, Object... nameValues) {
		Detail detail = Fixture.detail(user, 7, nameValues);
		detail.setRole(role);
		return detail;
	}

	/**
	 * Linear search that returns the first record whose named value equals the given one, or null
	 * when none does. Calling value.equals means a record without the field simply fails to match,
	 * and value itself must not be null.
	 */
	private static Record find(Table table, String name, Object value) {
		for (Record record : table.getRecords()) {
			if (value.equals(record.getValue(name))) {
				return record;
			}
		}
		return null;
	}

	@Test
	public void operationLookUpListsTheRequestersOrTheAuthorizersRoutes() {
		// Each row is {user, role}: the requester with role 17, an authorizer with role 18, and a
		// role 18 user who is expected to see no routes.
		for (Object[] caller : new Object[][] { { "7000000001", 17 }, { "7000000002", 18 }, { "7000000005", 18 } }) {
			Detail detail = detail((String) caller[0], (Integer) caller[1], "CPERSONA", "700", "ESTATUS", "%");
			Table table = Fixture.table(detail, "TCUENTASENRUTAIBANKING");
			// The record is looked up in the returned detail, while table is the one attached
			// before the run; for 7000000005 only table's count is checked, so a null record there
			// is never read.
			Record record = find(TransactionRunner.run(detail, OperationLookUp.class.getName()).findTableByName(
					"TCUENTASENRUTAIBANKING"), "NRUTA", route);
			if (caller[0].equals("7000000005")) {
				assertEquals(0, table.getRecordCount());
			} else {
				// One concatenated string checks user, system user, status and amount at once; the
				// requester and the authorizer both see the requester's system user 7000000001 and
				// status SOLICITADA.
				assertEquals("ana 7000000001 SOLICITADA 2000.00", record.getValue("CUSUARIO") + " " + record.getValue(
						"CUSUARIO_SISTEMA") + " " + record.getValue("CESTATUS") + " " + record.getValue("MONTO"));
			}
		}
	}

	@Test
	public void operationDetailLookUpGivesTheAuthorizationsAndTheRouteStatus() {
		Detail detail = detail("7000000002", 18, "CPERSONA", "700", "NRUTA", route, "CUSUARIO_SISTEMA", "7000000001");
		// An empty record with a blanked CESTATUS: the assertion below only passes if the command
		// writes the route status into it.
		Fixture.table(detail, "TCUENTASENRUTAIBANKING").addRecord(new Record());
		detail.findTableByAlias("TCUENTASENRUTAIBANKING").findRecordByNumber(0).setValue("CESTATUS", "");
		// Kept as a reference and read after the run, so the assertions rely on the command
		// filling this same table object.
		Table authorizations = Fixture.table(detail, "TAUTORIZACIONRUTAIBANKING");
		detail = TransactionRunner.run(detail, OperationDetailLookUp.class.getName());
		assertEquals("SOLICITADA", detail.findTableByAlias("TCUENTASENRUTAIBANKING").findRecordByNumber(0).getValue("CESTATUS"));
		// The route has two authorizations; the second belongs to a user other than the requester
		// and is still SOLICITADA.
		assertEquals(2, authorizations.getRecordCount());
		assertEquals("eva SOLICITADA", authorizations.findRecordByNumber(1).getValue("CUSUARIO") + " "
				+ authorizations.findRecordByNumber(1).getValue("ESTATUS"));
	}

	@Test
	public void officeOperationsQueryListsPendingRoutesAndDetailsOneWithItsBalanceCheck() {
		// The first run has no route or DETALLE and lists states and operations; the second run
		// below asks for one route's detail.
		Detail detail = detail("7000000003", 18, "CPERSONA", "700");
		Fixture.table(detail, "TESTADO");
		Fixture.table(detail, "TOPERACIONES");
		detail = TransactionRunner.run(detail, OfficeOperationsQuery.class.getName());
		assertEquals(4, detail.findTableByAlias("TESTADO").getRecordCount());
		assertEquals("SOLICITADA", find(detail.findTableByAlias("TOPERACIONES"), "NUMERORUTA", route).getValue("ESTADOSOLICITUD"));
		// DETALLE "true" together with the user and route selects the detail output of the same
		// command.
		detail = detail("7000000003", 18, "CPERSONA", "700", "CUSUARIO", "7000000001", "NUMERORUTA", route, "DETALLE", "true");
		Fixture.table(detail, "TOPERACIONESDETALLEHEADER");
		Fixture.table(detail, "TOPERACIONESDETALLE");
		detail = TransactionRunner.run(detail, OfficeOperationsQuery.class.getName());
		assertEquals("2000.00", detail.findTableByAlias("TOPERACIONESDETALLEHEADER").findRecordByNumber(0).getValue("MONTO").toString());
		assertEquals("7000000003", detail.findTableByAlias("TOPERACIONESDETALLE").findRecordByNumber(1).getValue("USUARIO_AUTORIZACION"));
		// The balance of 1500.00 is below the 2000.00 requested, and BALANCEVALIDATION comes back
		// false.
		assertEquals("1500.00 false", detail.findFieldByName("SALDO").getValue() + " " + detail.findFieldByName("BALANCEVALIDATION").getValue());
	}

	@Test
	public void finantialLoadRebuildsTheStoredRequestWithTheCallersHeader() {
		Detail detail = detail("7000000002", 18, "CUSUARIO_SISTEMA", "7000000001", "NRUTA", route);
		// Set on the caller's header: the result keeps this user and transaction while MONTO comes
		// from the stored request.
		detail.setTransaction("0704");
		detail = TransactionRunner.run(detail, FinantialLoad.class.getName());
		assertEquals("7000000002 0704 2000.00", detail.getUser() + " " + detail.getTransaction() + " " + detail.findFieldByName("MONTO").getValue());
		assertEquals(1, detail.findTableByAlias("FINANCIERO").getRecordCount());
	}

	@Test
	public void authorizeQueryNeedsTheRouteAndTheOtherQueriesPassTheDetailOn() {
		// No NRUTA is given, so the authorize query answers IBK001.
		Detail detail = detail("7000000002", 18, "CUSUARIO", "7000000001", "SAUTORIZACION", 1);
		assertEquals("IBK001", TransactionRunner.run(detail, OfficeAuthorizeQuery.class.getName()).getResponse().getCode());
		detail = detail("7000000002", 18, "CPERSONA", "700");
		// Runs two commands in one call; assertSame shows the same Detail instance comes back, and
		// neither command sets a response.
		assertSame(detail, TransactionRunner.run(detail, OfficeSolicitudeQuery.class.getName(), OfficeTransactionApprove.class.getName()));
		assertNull(detail.getResponse());
	}
}
