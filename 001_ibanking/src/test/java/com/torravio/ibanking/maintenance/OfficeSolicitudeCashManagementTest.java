/*
 * Files a company 8 payroll batch for authorization through OfficeSolicitudeCashManagement.
 * request reuses MaintenanceCashManagementTest.batch and record for batch 4. It sets the menu
 * transaction 18/0881 on the detail and the target transaction 18/0882 in fields, and adds a
 * record with the charge account and the total. ROUTES counts the company's routes, which lets the
 * refusal test prove that no route was filed.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfficeSolicitudeCashManagementTest {

	private static final String CMD = OfficeSolicitudeCashManagement.class.getName();

	private static final String ROUTES = "SELECT COUNT(*) FROM TCUENTASENRUTAIBANKING WHERE CPERSONA_COMPANIA = 8";

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail request(String user, String total) {
		Detail detail = MaintenanceCashManagementTest.batch(user, "NUMEROLOTE", "4", "CMONEDA", "USD", "_DETALLE_", "PLANILLA CUATRO",
				"CSUBSISTEMA", "18", "CTRANSACCION", "0882", "VERSIONTRANSACCION", "01");
		// CUSUARIO is reset to 8000000001 after batch set it to the requesting user, so the batch
		// owner stays the same while the requester varies.
		detail.findFieldByNameCreate("CUSUARIO").setValue("8000000001");
		detail.setSubsystem("18");
		detail.setTransaction("0881");
		detail.setVersion("01");
		detail.setMessageid("M8004");
		// The total is a BigDecimal built from the string, so its scale is kept: "300.00" comes
		// back as 300.00.
		MaintenanceCashManagementTest.record(detail, "CUENTACARGO", "010010000801", "TOTAL", new BigDecimal(total));
		return detail;
	}

	@Test
	public void filesThePayrollForTheAuthorizers() throws Exception {
		Detail detail = TransactionRunner.run(request("8000000001", "300.00"), CMD);
		assertEquals(null, detail.getResponse());
		assertEquals("true", detail.findFieldByName("BALANCEVALIDATION").getValue());
		assertEquals("SOLICITANDO AUT...", Fixture.value("SELECT ESTADO FROM TCASHMANAGEMENT WHERE CUSUARIO = '8000000001' AND NUMEROLOTE = 4"));
		// After filing, the detail carries the target transaction 0882 instead of the menu's 0881.
		assertEquals("0882", detail.getTransaction());
		// The route is stored with the batch total and status 001.
		assertEquals(new BigDecimal("300.00"), Fixture.value("SELECT MONTO FROM TCUENTASENRUTAIBANKING WHERE CPERSONA_COMPANIA = 8 AND CESTATUSSOLICITUD = '001'"));
		// active and blocked authorizers get an authorization, a deleted one does not
		assertEquals(2, detail.findTableByAlias("TOPERACIONESDETALLE").getRecordCount());
		// The second authorization goes to user 8000000003.
		assertEquals("8000000003", detail.findTableByAlias("TOPERACIONESDETALLE").findRecordByNumber(1).findFieldByName("USUARIO_AUTORIZACION").getValue());
	}

	@Test
	public void refusesWithoutBalanceOrRight() throws Exception {
		Object routes = Fixture.value(ROUTES);
		// A total of 5000.01 fails the balance check and produces the balance message.
		Detail detail = TransactionRunner.run(request("8000000001", "5000.01"), CMD);
		assertEquals("CUENTA NO TIENE SALDO SUFICIENTE PARA REALIZAR ESTA OPERACION", detail.getResponse().getMessage());
		// Requester 8000000002 is refused with IBK004.
		detail = TransactionRunner.run(request("8000000002", "10.00"), CMD);
		assertEquals("IBK004", detail.getResponse().getCode());
		detail = request("8000000001", "10.00");
		// Changing the target transaction to 0883 gets IBK006.
		detail.findFieldByNameCreate("CTRANSACCION").setValue("0883");
		assertEquals("IBK006", TransactionRunner.run(detail, CMD).getResponse().getCode());
		// None of the three refusals filed a route.
		assertEquals(routes, Fixture.value(ROUTES));
	}
}
