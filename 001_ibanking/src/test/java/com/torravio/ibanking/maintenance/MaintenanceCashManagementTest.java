/*
 * Exercises the MaintenanceCashManagement actions GRABAR (load a file), VALIDAR, CANCELAR and
 * EJECUTAR on company 8 payroll batches. batch and record build the request: header fields plus a
 * TCASHMANAGEMENT record. OfficeSolicitudeCashManagementTest reuses both. Loading and validation
 * finish on the batch's own thread, so those tests poll the header state with await until it
 * leaves its running text. EJECUTAR's program call is observed through a log4j appender on
 * CallRPG's logger.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;
import com.torravio.siaf.rpg.CallRPG;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

public class MaintenanceCashManagementTest {

	private static final String CMD = MaintenanceCashManagement.class.getName();

	/**
	 * Bound in the order user, batch number.
	 */
	private static final String STATE = "SELECT ESTADO FROM TCASHMANAGEMENT WHERE CUSUARIO = ? AND NUMEROLOTE = ?";

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Package-private so that OfficeSolicitudeCashManagementTest can build its requests with it.
	 * Besides the pairs, it fixes person 801 and sets CUSUARIO to the requesting user.
	 */
	static Detail batch(String user, Object... nameValues) {
		Detail detail = Fixture.detail(user, 8, nameValues);
		detail.findFieldByNameCreate("CPERSONA").setValue("801");
		detail.findFieldByNameCreate("CUSUARIO").setValue(user);
		return detail;
	}

	/**
	 * Each call adds a new TCASHMANAGEMENT table holding one record numbered 0.
	 */
	static Record record(Detail detail, Object... nameValues) {
		Record record = new Record(0);
		for (int i = 0; i < nameValues.length; i += 2) {
			record.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
		}
		Fixture.table(detail, "TCASHMANAGEMENT").addRecord(record);
		return record;
	}

	// The batch's own thread writes the header's state when it ends.
	private static Object await(String user, int lote, String running) throws Exception {
		// Polls up to 300 times, 100 ms apart (about 30 seconds), while the state still equals the
		// running text. On timeout it returns that running text, so the assertion that follows
		// fails.
		for (int i = 0; i < 300 && running.equals(Fixture.value(STATE, user, lote)); i++) {
			Thread.sleep(100);
		}
		return Fixture.value(STATE, user, lote);
	}

	private static String line(String id, String name, String account, String amount) {
		// Fixed-width line: the id is padded to 11 columns, the name to 50 and the account to 12,
		// then the amount is added unpadded with the platform line separator. For example, the
		// 10-character id "0912345678" gets one trailing space.
		return String.format("%-11s%-50s%-12s%s%n", id, name, account, amount);
	}

	@Test
	public void grabarLoadsTheUploadedFileIntoTheBatch() throws Exception {
		// The command reads the upload file named after the user from the "upload.path" folder.
		File file = new File(new PropertiesHandler("ibanking").getValue("upload.path"), "8000000005.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (line("00012345678", "ANA PEREZ", "010010000811", "0015050")
				+ line("0912345678", "LUIS GOMEZ", "010010000813", "0020000") + "LINEA CORTA\n").getBytes());
		Detail detail = batch("8000000005", "ACCION", "GRABAR");
		record(detail, "REFERENCIA", "sueldos", "CTIPOPLANILLA", "ROL", "CUENTACARGO", "010010000801", "CMONEDA", "USD");
		detail = TransactionRunner.run(detail, CMD);
		// The first batch of this user gets number 1, and the reference is stored upper-cased.
		assertEquals(1, detail.findFieldByName("NUMEROLOTE").getValue());
		assertEquals("SUELDOS", detail.findFieldByName("REFERENCIA").getValue());
		assertEquals("CARGADO", await("8000000005", 1, "CARGANDO..."));
		assertEquals(new BigDecimal("350.500000"), Fixture.value("SELECT TOTAL FROM TCASHMANAGEMENT WHERE CUSUARIO = '8000000005'"));
		assertEquals(2L, Fixture.value("SELECT COUNT(*) FROM TCASHMANAGEMENTDETAIL WHERE CUSUARIO = '8000000005' AND REFERENCIA = 'SUELDOS' AND ESTADO = 'CARGADO'"));
		// Leading zeros of the identification are dropped: "00012345678" is stored as "12345678".
		assertEquals("12345678", Fixture.value("SELECT IDENTIFICACION FROM TCASHMANAGEMENTDETAIL WHERE CUSUARIO = '8000000005' AND MONTO = 150.5"));
	}

	@Test
	public void grabarMarksAFailedLoadAsError() throws Exception {
		File dir = new File(new PropertiesHandler("ibanking").getValue("upload.path"));
		dir.mkdirs();
		String ana = line("00012345678", "ANA PEREZ", "010010000811", "0015050");
		// reading stops at a blank amount; a row that cannot be inserted
		Files.write(new File(dir, "8000000008.txt").toPath(), (ana + line("0912345678", "LUIS GOMEZ", "010010000813", "     00")).getBytes());
		Files.write(new File(dir, "8000000009.txt").toPath(), (ana + line("0912345678", "LUIS GOMEZ", "010010000813", "00X0000")).getBytes());
		// Both files must leave the batch in ERROR instead of stuck in CARGANDO....
		for (String user : new String[] { "8000000008", "8000000009" }) {
			Detail detail = batch(user, "ACCION", "GRABAR");
			record(detail, "REFERENCIA", "sueldos", "CTIPOPLANILLA", "ROL", "CUENTACARGO", "010010000801", "CMONEDA", "USD");
			TransactionRunner.run(detail, CMD);
			assertEquals("ERROR", await(user, 1, "CARGANDO..."));
		}
	}

	@Test
	public void validarMarksEachRowAndTheBatch() throws Exception {
		// Validates fixture batch 1. One row fails, so the batch as a whole ends in ERROR even
		// though another row validates.
		TransactionRunner.run(batch("8000000001", "ACCION", "VALIDAR", "NUMEROLOTE", "1", "REFERENCIA", "PLANILLA UNO", "CMONEDA", "USD"), CMD);
		assertEquals("ERROR", await("8000000001", 1, "VALIDANDO..."));
		// The placeholder is the row's account. The state and the detail text are concatenated
		// with one space.
		String rows = "SELECT ESTADO || ' ' || DETALLE FROM TCASHMANAGEMENTDETAIL WHERE CUSUARIO = '8000000001' AND NUMEROLOTE = 1 AND CCUENTA = ?";
		assertEquals("VALIDADO OK", Fixture.value(rows, "010010000811"));
		assertEquals("ERROR CUENTA NO ABIERTA", Fixture.value(rows, "010010000813"));
		assertEquals("ERROR CUENTA NO EXISTE", Fixture.value(rows, "010010009999"));
	}

	@Test
	public void cancelarCancelsTheBatch() throws Exception {
		TransactionRunner.run(batch("8000000001", "ACCION", "CANCELAR", "NUMEROLOTE", "2"), CMD);
		// No await is needed here, because the CANCELADO state can be read as soon as the run
		// returns.
		assertEquals("CANCELADO", Fixture.value(STATE, "8000000001", 2));
	}

	@Test
	public void ejecutarAuthorizesTheValidRowsAndCallsTheProgram() throws Exception {
		final StringBuilder calls = new StringBuilder();
		// Collects the rendered text of every message logged by CallRPG while the appender is
		// attached.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				calls.append(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// Attached before the run and removed right after it, so only this run's program call is
		// captured.
		Logger.getLogger(CallRPG.class).addAppender(appender);
		Detail detail = batch("8000000001", "ACCION", "EJECUTAR", "NUMEROLOTE", "3");
		// The record carries the batch key and the date that the program call receives.
		record(detail, "CPERSONA", 801, "CUSUARIO", "8000000001", "NUMEROLOTE", 3, "REFERENCIA", "PLANILLA TRES", "FECHA", "02-03-2026 09:00:00");
		TransactionRunner.run(detail, CMD);
		Logger.getLogger(CallRPG.class).removeAppender(appender);
		assertEquals("AUTORIZADO", Fixture.value(STATE, "8000000001", 3));
		String rows = "SELECT ESTADO FROM TCASHMANAGEMENTDETAIL WHERE CUSUARIO = '8000000001' AND NUMEROLOTE = 3 AND CCUENTA = ?";
		assertEquals("AUTORIZADO", Fixture.value(rows, "010010000811"));
		// The batch is authorized; the row whose account is unknown is marked ERROR, not
		// authorized.
		assertEquals("ERROR", Fixture.value(rows, "010010009999"));
		// The last logged message ends with the call's arguments. The date appears as digits only,
		// without separators or time.
		assertTrue(calls.toString(), calls.toString().endsWith("fecha=02032026 cpersona=801 cusuario=8000000001 lote=3 referencia=PLANILLA TRES"));
	}
}
