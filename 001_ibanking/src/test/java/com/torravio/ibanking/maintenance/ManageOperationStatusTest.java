/*
 * Runs ManageOperationStatus on routes filed through OfficeSolicitudeTest.file and reads the
 * outcome with OfficeSolicitudeTest.states. status builds a request from user 7000000003 that
 * names the route, the authorization sequence, the new status code and a detail text. It also sets
 * the message id M7B4 and adds a TCUENTASENRUTAIBANKING table.
 */
package com.torravio.ibanking.maintenance;

import static com.torravio.ibanking.maintenance.OfficeSolicitudeTest.file;
import static com.torravio.ibanking.maintenance.OfficeSolicitudeTest.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class ManageOperationStatusTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail status(int route, int sequence, String status) {
		// NRUTA is sent as text, while SAUTORIZACION is an int.
		Detail detail = Fixture.detail("7000000003", 7, "CUSUARIO_SISTEMA", "7000000001", "NRUTA", String.valueOf(route),
				"SAUTORIZACION", sequence, "NUEVO_ESTATUS", status, "DETALLEAUTORIZACION", "SIN FONDOS");
		detail.setMessageid("M7B4");
		Fixture.table(detail, "TCUENTASENRUTAIBANKING");
		return detail;
	}

	@Test
	public void aDenialSetsRouteAndAuthorizationAndClearsTheDetail() throws Exception {
		int route = file("2000.00");
		// Status "004" on authorization 2: the route and that authorization become 004, the first
		// one stays 001, and the command drops the tables and NRUTA from the result.
		Detail out = TransactionRunner.run(status(route, 2, "004"), ManageOperationStatus.class.getName());
		assertEquals(0, out.getTablesCount());
		assertNull(out.findFieldByName("NRUTA"));
		assertEquals("004/001,004", states(route));
		// The authorization row stores the message id together with the detail text.
		assertEquals("M7B4 SIN FONDOS", Fixture.value("select NUMEROMENSAJE || ' ' || DETALLEAUTORIZACION from "
				+ "TAUTORIZACIONRUTAIBANKING where CPERSONA_COMPANIA = 7 and NUMERORUTA = ? and SAUTORIZACION = 2", route));
	}

	@Test
	public void anotherStatusKeepsTheDetailAndAMissingValueIsReported() throws Exception {
		int route = file("30.00");
		Detail out = TransactionRunner.run(status(route, 1, "002"), ManageOperationStatus.class.getName());
		assertEquals(1, out.getTablesCount());
		// Status "002" on authorization 1 changes the route and that authorization; the second
		// stays 001, and the table is kept.
		assertEquals("002/002,001", states(route));
		Detail missing = status(route, 1, "003");
		// Without NUEVO_ESTATUS, the response message names the missing field.
		missing.removeField("NUEVO_ESTATUS");
		assertEquals("CAMPO NO ENCONTRADO NUEVO_ESTATUS", TransactionRunner.run(missing, ManageOperationStatus.class.getName())
				.getResponse().getMessage());
	}
}
