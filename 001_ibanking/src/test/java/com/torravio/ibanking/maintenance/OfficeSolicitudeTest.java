/*
 * Files transfer requests through OfficeSolicitude and provides helpers that other authorization
 * tests share. request builds user 7000000001's menu 18/0701 request to run transfer 04/3001 from
 * an account, with a FINANCIERO record naming that account. file runs it from account 04000000701
 * and returns the new route number. states summarizes a route as its status followed by its
 * authorizations' statuses in sequence order. ROUTES is the shared FROM and WHERE tail for this
 * user's routes in company 7.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfficeSolicitudeTest {

	/**
	 * Begins with a space so it can be appended directly after a select list.
	 */
	static final String ROUTES = " from TCUENTASENRUTAIBANKING where CPERSONA_COMPANIA = 7 and CUSUARIO = '7000000001'";

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/** 7000000001's request (menu 18/0701) to run transfer 04/3001 from the account. */
	public static Detail request(String account, String amount) {
		// MONTO is a BigDecimal built from the string, so "250.00" keeps its two decimals when
		// stored and read back.
		Detail detail = Fixture.detail("7000000001", 7, "CPERSONA", "700", "CUSUARIO", "7000000001", "CCUENTA", account,
				"MONEDA", "USD", "MONTO", new BigDecimal(amount), "_DETALLE_", "PAGO", "CSUBSISTEMA", "04",
				"CTRANSACCION", "3001", "VERSIONTRANSACCION", "01");
		detail.setRole(17);
		detail.setSubsystem("18");
		detail.setTransaction("0701");
		detail.setVersion("01");
		detail.setMessageid("M7");
		Record record = new Record();
		record.setValue("CCUENTA", account);
		Fixture.table(detail, "FINANCIERO").addRecord(record);
		return detail;
	}

	public static int file(String amount) {
		// Throws NullPointerException if the request is refused, because the result then has no
		// NUMERORUTA field.
		return (Integer) TransactionRunner.run(request("04000000701", amount), OfficeSolicitude.class.getName())
				.findFieldByName("NUMERORUTA").getValue();
	}

	/** The route's status, then its authorizations' statuses: "002/003,001". */
	public static Object states(int route) throws Exception {
		// max collapses the route status repeated on each joined row to a single value. LISTAGG
		// lists the authorizations by SAUTORIZACION. For example, a freshly filed route gives
		// "001/001,001".
		return Fixture.value("select max(r.CESTATUSSOLICITUD) || '/' || LISTAGG(a.CESTATUSSOLICITUD, ',') WITHIN GROUP "
				+ "(ORDER BY a.SAUTORIZACION) from TCUENTASENRUTAIBANKING r join TAUTORIZACIONRUTAIBANKING a on "
				+ "a.CUSUARIO = r.CUSUARIO and a.NUMERORUTA = r.NUMERORUTA and a.CPERSONA_COMPANIA = r.CPERSONA_COMPANIA "
				+ "where r.CPERSONA_COMPANIA = 7 and r.CUSUARIO = '7000000001' and r.NUMERORUTA = ?", route);
	}

	@Test
	public void filesTheRouteWithAnAuthorizationPerActiveOrBlockedAuthorizer() throws Exception {
		Detail out = TransactionRunner.run(request("04000000701", "250.00"), OfficeSolicitude.class.getName());
		assertNull(out.getResponse());
		int route = (Integer) out.findFieldByName("NUMERORUTA").getValue();
		// A new route and both of its authorizations start at 001.
		assertEquals("001/001,001", states(route));
		// The two authorizers are assigned in sequence order.
		assertEquals("7000000002,7000000003", Fixture.value("select LISTAGG(CUSUARIO_AUTORIZACION, ',') WITHIN GROUP "
				+ "(ORDER BY SAUTORIZACION) from TAUTORIZACIONRUTAIBANKING where CPERSONA_COMPANIA = 7 and NUMERORUTA = ?", route));
		// DATOS holds the target request, with subsystem 04 and transaction 3001 rather than the
		// 18/0701 menu. It is cast to text so contains can search it.
		String stored = (String) Fixture.value("select CAST(DATOS AS VARCHAR)" + ROUTES + " and NUMERORUTA = ?", route);
		assertTrue(stored.contains("subsystem=\"04\" transaction=\"3001\""));
		assertEquals("250.00 USD 04000000701", Fixture.value("select MONTO || ' ' || CMONEDA || ' ' || CCUENTA" + ROUTES
				+ " and NUMERORUTA = ?", route));
		// The header record shows SOLICITADA, and there is one detail record per authorization.
		assertEquals("SOLICITADA", out.findTableByAlias("TOPERACIONESDETALLEHEADER").findRecordByNumber(0).getValue("ESTADO"));
		assertEquals(2, out.findTableByAlias("TOPERACIONESDETALLE").getRecordCount());
		assertEquals("true", out.findFieldByName("BALANCEVALIDATION").getValue());
	}

	@Test
	public void refusesAnAccountWithoutRightsOrAuthorizersAndSkipsWhenNoRequestIsDue() throws Exception {
		Object routes = Fixture.value("select count(*)" + ROUTES);
		// Account 04000000703 is refused with IBK004, and account 04000000702 with IBK006.
		Detail out = TransactionRunner.run(request("04000000703", "10"), OfficeSolicitude.class.getName());
		assertEquals("IBK004", out.getResponse().getCode());
		out = TransactionRunner.run(request("04000000702", "10"), OfficeSolicitude.class.getName());
		assertEquals("IBK006", out.getResponse().getCode());
		Detail request = request("04000000701", "10");
		// With _SOLICITUDE_ set to "false", the command files no route and returns no NUMERORUTA.
		request.findFieldByNameCreate("_SOLICITUDE_").setValue("false");
		out = TransactionRunner.run(request, OfficeSolicitude.class.getName());
		assertNull(out.findFieldByName("NUMERORUTA"));
		// Neither the refusals nor the skipped request added a route.
		assertEquals(routes, Fixture.value("select count(*)" + ROUTES));
	}
}
