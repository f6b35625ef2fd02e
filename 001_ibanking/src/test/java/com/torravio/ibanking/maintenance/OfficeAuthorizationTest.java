/*
 * Takes routes filed by OfficeSolicitudeTest.file through the authorizers' decisions. load runs
 * OfficeAuthorizeQuery as an authorizer with role 18. It prints the result as XML and parses that
 * text into a new Detail, which becomes the next request. In that request, _AUTHORIZE_ holds the
 * proposed decision code and _DETALLE_ the authorizer's note. After each step, states gives the
 * route status and the per-authorization statuses.
 */
package com.torravio.ibanking.maintenance;

import static com.torravio.ibanking.maintenance.OfficeSolicitudeTest.file;
import static com.torravio.ibanking.maintenance.OfficeSolicitudeTest.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.query.OfficeAuthorizeQuery;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfficeAuthorizationTest {

	private static final String AUTHORIZE = OfficeAuthorization.class.getName();

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/** An authorizer loads the stored request (B2); its printed Detail is read back as the next request. */
	static Detail load(String user, int route, int sequence) {
		// The sequence selects which of the route's authorizations this authorizer acts on.
		// TARJETA is the card number sent with the query.
		Detail detail = Fixture.detail(user, 7, "CPERSONA", "700", "CUSUARIO", "7000000001", "NUMERORUTA", route,
				"SAUTORIZACION", sequence, "TARJETA", "9999000000070002");
		detail.setRole(18);
		// The parsed copy is independent of the query's result object, so changes a test makes to
		// it do not touch that object.
		return new Detail(new XMLParser(TransactionRunner.run(detail, OfficeAuthorizeQuery.class.getName()).toXml()));
	}

	@Test
	public void bothAuthorizersApproveOneAfterTheOther() throws Exception {
		int route = file("250.00");
		Detail loaded = load("7000000002", route, 1);
		// The loaded request is the stored transfer 04/3001 under the authorizer's user, with
		// "002" proposed as the decision.
		assertEquals("7000000002 04/3001 002", loaded.getUser() + " " + loaded.getSubsystem() + "/" + loaded.getTransaction()
				+ " " + loaded.findFieldByName("_AUTHORIZE_").getValue());
		loaded.findFieldByName("_DETALLE_").setValue("CONFORME");
		// Runs OfficeSolicitude and then OfficeAuthorization in one pass. A null response means
		// both commands passed.
		Detail out = TransactionRunner.run(loaded, OfficeSolicitude.class.getName(), AUTHORIZE);
		assertNull(out.getResponse());
		// After the first approval, the route is 002, the first authorization 003 and the second
		// still 001, and the header shows PREAPROBADA.
		assertEquals("002/003,001", states(route));
		assertEquals("PREAPROBADA", out.findTableByAlias("TOPERACIONESDETALLEHEADER").findRecordByNumber(0).getValue("ESTADO"));
		assertEquals("CONFORME", Fixture.value("select DETALLEAUTORIZACION from TAUTORIZACIONRUTAIBANKING where "
				+ "CPERSONA_COMPANIA = 7 and NUMERORUTA = ? and SAUTORIZACION = 1", route));
		// Loading the same authorization again still proposes "002".
		assertEquals("002", load("7000000002", route, 1).findFieldByName("_AUTHORIZE_").getValue());
		loaded = load("7000000003", route, 2);
		assertEquals("003", loaded.findFieldByName("_AUTHORIZE_").getValue());
		TransactionRunner.run(loaded, AUTHORIZE);
		// After the second approval, the route and both authorizations are 003.
		assertEquals("003/003,003", states(route));
	}

	@Test
	public void aDenialEndsTheRouteAndPendingOrIncompleteDecisionsChangeNothing() throws Exception {
		int route = file("75.50");
		Detail loaded = load("7000000003", route, 2);
		loaded.findFieldByName("_AUTHORIZE_").setValue("001");
		// Decision "001" leaves the route and both authorizations pending.
		TransactionRunner.run(loaded, AUTHORIZE);
		loaded.findFieldByName("_AUTHORIZE_").setValue("004");
		loaded.removeField("SAUTORIZACION");
		// Without SAUTORIZACION the denial is refused with IBK001, and states shows that nothing
		// changed.
		assertEquals("IBK001", TransactionRunner.run(loaded, AUTHORIZE).getResponse().getCode());
		assertEquals("001/001,001", states(route));
		loaded = load("7000000003", route, 2);
		loaded.findFieldByName("_AUTHORIZE_").setValue("004");
		Detail out = TransactionRunner.run(loaded, AUTHORIZE);
		// A denial by the second authorizer ends the route with 004, while the first authorization
		// stays 001.
		assertEquals("004/001,004", states(route));
		assertEquals("NEGADA", out.findTableByAlias("TOPERACIONESDETALLEHEADER").findRecordByNumber(0).getValue("ESTADO"));
		// A later approval by the first authorizer marks only its own authorization 003; the route
		// stays 004.
		TransactionRunner.run(load("7000000002", route, 1), AUTHORIZE);
		assertEquals("004/003,004", states(route));
	}
}
