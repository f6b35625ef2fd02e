/*
 * Runs the office-banking user maintenance commands for company 5 against the fixture and checks
 * the rows each one writes. Most requests come from run, which sends name-value pairs as user
 * 5000000001. code reduces a result to its response code, or null when there is no response. table
 * adds records built from name-value arrays, value prefixes SELECT to Fixture.value, and encrypt
 * produces the ciphertext expected in password columns. outbox and mails watch the mail folder,
 * because mails are written on other threads.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs A1-A13, A15, A17: office users of company 5 (fixture section "A1-A17"). */
public class OfficeUsersTest {

	/**
	 * Quoted for direct concatenation into SQL. Rows whose FHASTA equals this value are the ones
	 * the tests count as current.
	 */
	private static final String EXP = "'2999-12-31 00:00:00'";

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static Detail run(Class<?> command, Object... nameValues) {
		// Always company 5 and requesting user 5000000001.
		return TransactionRunner.run(Fixture.detail("5000000001", 5, nameValues), command.getName());
	}

	private static String code(Detail detail) {
		return detail.getResponse() == null ? null : detail.getResponse().getCode();
	}

	private static Table table(Detail detail, String name, Object[]... records) {
		Table table = Fixture.table(detail, name);
		for (Object[] nameValues : records) {
			// The record number is the table's current count, so records are numbered 0, 1, … in
			// the order given.
			Record record = new Record(table.getRecordCount());
			for (int i = 0; i < nameValues.length; i += 2) {
				record.addField(new Field((String) nameValues[i], nameValues[i + 1]));
			}
			table.addRecord(record);
		}
		return table;
	}

	private static Object value(String sql) throws Exception {
		return Fixture.value("SELECT " + sql);
	}

	private static String encrypt(String text) {
		// Tests compare ciphertexts directly, which relies on the same text always encrypting to
		// the same value.
		return new Decrypt().encrypt(text);
	}

	@Test
	public void createsOfficeUsersWithVirtualCards() throws Exception {
		// The array is reused: index 5 holds the EMBOSS value and index 3 the CPERSONA value, and
		// later steps overwrite them.
		Object[] values = { "COMPANIA", "5", "CPERSONA", "500", "EMBOSS", "ana torres", "CROL", "17", "PASSWORD", "inicio500",
				"NOMBREUSUARIO", "Ana Torres" };
		assertNull(code(run(CreateOfficeUser.class, values)));
		values[5] = "luis vega";
		assertNull(code(run(CreateOfficeUser.class, values)));
		// The second user for person 500 is stored with the second card number and its emboss
		// upper-cased.
		assertEquals("000000050002", value("CUSUARIO FROM TUSUARIOSIBANKING WHERE EMBOSS='LUIS VEGA' AND NUMEROTARJETA='9999000000050002'"));
		assertEquals("ANA TORRES", value("ALIAS FROM TUSUARIOS WHERE CUSUARIO='000000050001' AND CESTATUSUSUARIO='ACT'"));
		// The password is stored encrypted.
		assertEquals(encrypt("inicio500"), value("PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='000000050001'"));
		// The link to the company carries role 17 and office 2.
		assertEquals(17, value("CROL FROM TCOMPANIAUSUARIOS WHERE CUSUARIO='000000050001' AND CPERSONA_COMPANIA=5 AND COFICINA=2"));
		assertEquals(value("CCODIGOUSUARIO FROM TCOMPANIAUSUARIOS WHERE CUSUARIO='000000050001'"),
				value("CCODIGOUSUARIO FROM TCOMPANIAUSUARIOSID WHERE CUSUARIO='000000050001'"));
		assertEquals(500, value("CPERSONA FROM TPERSONCARDID WHERE NUMEROTARJETA='9999000000050001'"));
		assertEquals(1L, value("COUNT(*) FROM TCARDID WHERE NUMEROTARJETA='9999000000050002' AND CPERSONA_COMPANIA=5"));
		Detail again = run(CreateOfficeUser.class, values);
		// Repeating an existing emboss is refused with IBK002, and the message names that user.
		assertEquals("IBK002", code(again));
		assertEquals("USUARIO LUIS VEGA YA EXISTE", again.getResponse().getMessage());
		// Without EMBOSS, PASSWORD and NOMBREUSUARIO, the request is refused with IBK001.
		assertEquals("IBK001", code(run(CreateOfficeUser.class, "COMPANIA", "5", "CPERSONA", "500", "CROL", "17")));
		// person 50's first card is not person 500's
		values[3] = "50";
		assertNull(code(run(CreateOfficeUser.class, values)));
		assertEquals("000000005001", value("CUSUARIO FROM TUSUARIOSIBANKING WHERE CPERSONA=50 AND NUMEROTARJETA='9999000000005001'"));
	}

	@Test
	public void changesRoleAndExpiresRights() throws Exception {
		// CHANGEROL switches user 5000000005 from role 17 to 18 and expires all of its current
		// transaction rights.
		assertNull(code(run(CreateOfficeUser.class, "CHANGEROL", "true", "COMPANIA", 5, "CPERSONA", 501, "CUSUARIO", "5000000005",
				"CROL", 17, "NEWROL", 18)));
		assertEquals(18, value("CROL FROM TCOMPANIAUSUARIOS WHERE CUSUARIO='5000000005' AND FHASTA=" + EXP));
		assertEquals(0L, value("COUNT(*) FROM TROLTRANSACCIONESIBANKING WHERE CUSUARIO='5000000005' AND FHASTA=" + EXP));
	}

	@Test
	public void preparesNewUserRequest() throws Exception {
		// Each field named after a table gives that table's position in the output. The assertions
		// below check the result: TUSUARIOSID comes first (0), then TUSUARIOS (1),
		// TUSUARIOPASSWORD (2), TCOMPANIAUSUARIOS (4) and TMAPEOUSUARIOS (5).
		Detail detail = Fixture.detail("5000000001", 5, "ONLY_ENCRYPT_PASSWORD", "0", "TMAPEOUSUARIOS", 5, "TUSUARIOSID", 0,
				"TUSUARIOS", 1, "TUSUARIOPASSWORD", 2, "TCOMPANIAUSUARIOSID", 3, "TCOMPANIAUSUARIOS", 4);
		table(detail, "TMAPEOUSUARIOS", new Object[] { "CODIGOUSUARIO", "cgomez5", "CODIGOCAJA", "20500000002", "CUSUARIO", null });
		for (String name : new String[] { "TUSUARIOS", "TUSUARIOSID", "TCOMPANIAUSUARIOS", "TCOMPANIAUSUARIOSID" }) {
			table(detail, name, new Object[] { "CUSUARIO", null, "CCODIGOUSUARIO", null });
		}
		table(detail, "TUSUARIOPASSWORD", new Object[] { "CUSUARIO", null, "PASSWORD", "73910462850123" });
		detail = TransactionRunner.run(detail, ValidateNewUser.class.getName());
		assertNull(code(detail));
		// PASS exposes the password the command decoded, and TUSUARIOPASSWORD receives its
		// encryption.
		assertEquals("7391", detail.findFieldByName("PASS").getValue());
		Table[] tables = detail.getTables().toArray(new Table[0]);
		assertEquals("TUSUARIOSID", tables[0].getName());
		assertEquals("TMAPEOUSUARIOS", tables[5].getName());
		Record mapping = tables[5].findRecordByNumber(0);
		String cusuario = mapping.findFieldByName("CUSUARIO").getStringValue();
		// The generated user code is "OBA" followed by digits. It is copied into TUSUARIOS, and
		// the mapping gets CTIPOBANCA "2".
		assertTrue(cusuario.matches("OBA\\d+"));
		assertEquals("2", mapping.findFieldByName("CTIPOBANCA").getValue());
		assertEquals(cusuario, tables[1].findRecordByNumber(0).findFieldByName("CUSUARIO").getValue());
		assertEquals(encrypt("7391"), tables[2].findRecordByNumber(0).findFieldByName("PASSWORD").getValue());
		assertNotNull(tables[4].findRecordByNumber(0).findFieldByName("CCODIGOUSUARIO").getValue());
		// Running again with a user code that already exists is refused with IBK002.
		mapping.findFieldByName("CODIGOUSUARIO").setValue("jperez5");
		assertEquals("IBK002", code(TransactionRunner.run(detail, ValidateNewUser.class.getName())));
	}

	@Test
	public void joinAppliesUserCodeToParameterFields() throws Exception {
		// With processType "Join", the parameter lists alias.field targets that receive the
		// generated user code.
		Detail detail = new Detail(new XMLParser("<DETAIL user=\"5000000001\" company=\"5\" processType=\"Join\">"
				+ "<TABLE name=\"TMAPEOUSUARIOS\" alias=\"MAPEO\"><RECORD number=\"0\"><FIELD name=\"CODIGOUSUARIO\">lruiz5</FIELD>"
				+ "<FIELD name=\"CODIGOCAJA\">20500000002</FIELD></RECORD></TABLE>"
				+ "<TABLE name=\"TUSUARIOPASSWORD\" alias=\"PWD\"><RECORD number=\"0\"/><RECORD number=\"1\"/></TABLE>"
				+ "<TABLE name=\"TCOMPANIAUSUARIOS\" alias=\"CIA\"><RECORD number=\"0\"/></TABLE></DETAIL>"));
		detail = TransactionRunner.run(detail, ValidateNewUser.class.getName() + "=MAPEO.CUSUARIO,PWD.CUSUARIO");
		String cusuario = detail.findFieldByName("USUARIO_SISTEMA").getStringValue();
		assertTrue(cusuario.startsWith("OBA"));
		// Every record of each listed table gets the code, including the second PWD record. CIA is
		// not listed, so it gets no CUSUARIO, only a CCODIGOUSUARIO.
		assertEquals(cusuario, detail.findTableByAlias("PWD").findRecordByNumber(1).findFieldByName("CUSUARIO").getValue());
		assertEquals(cusuario, detail.findTableByAlias("MAPEO").findRecordByNumber(0).findFieldByName("CUSUARIO").getValue());
		assertNull(detail.findTableByAlias("CIA").findRecordByNumber(0).findFieldByName("CUSUARIO"));
		assertNotNull(detail.findTableByAlias("CIA").findRecordByNumber(0).findFieldByName("CCODIGOUSUARIO").getValue());
	}

	@Test
	public void blocksUser() throws Exception {
		assertNull(code(run(BlockOfficeUser.class, "CUSUARIO", "5000000004", "CESTATUSUSUARIO", "BLQ")));
		assertEquals("BLQ", value("CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO='5000000004'"));
	}

	@Test
	public void marksUserDeleted() throws Exception {
		assertNull(code(run(InactiveOfficeUser.class, "CUSUARIO", "5000000005")));
		assertEquals("ELI", value("CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO='5000000005'"));
	}

	@Test
	public void userMaintenanceRefusesMissingOrUnknownUser() {
		// A missing CUSUARIO gives IBK001, and an unknown user gives IBK003, for RestartPassword
		// as well.
		assertEquals("IBK001", code(run(InactiveOfficeUser.class)));
		assertEquals("IBK001", code(run(BlockOfficeUser.class, "CESTATUSUSUARIO", "BLQ")));
		assertEquals("IBK003", code(run(BlockOfficeUser.class, "CUSUARIO", "5000000009", "CESTATUSUSUARIO", "BLQ")));
		assertEquals("IBK003", code(run(RestartPassword.class, "CUSUARIO", "5000000009", "PASSWORD", "x")));
		Detail detail = Fixture.detail("5000000001", 5, "TARJETA", "9999501000000002", "PASSWORD", "x");
		Fixture.table(detail, "TUSUARIOSIBANKING");
		// With no CUSUARIO and a requesting user different from the card, the password change is
		// refused with IBK001.
		assertEquals("IBK001", code(TransactionRunner.run(detail, PasswordOfficeUser.class.getName())));
	}

	@Test
	public void restartsPassword() throws Exception {
		assertNull(code(run(RestartPassword.class, "CUSUARIO", "5000000003", "PASSWORD", "nueva502")));
		assertEquals(encrypt("nueva502"), value("PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000003'"));
		// A reset stores the new password encrypted and clears the expiry date.
		assertNull(value("FCADUCIDADPASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000003'"));
	}

	@Test
	public void changesPasswordOfNamedUserOrOfCardsUser() throws Exception {
		// When CUSUARIO is given, that user's password is the one changed.
		Detail detail = Fixture.detail("5000000001", 5, "TARJETA", "9999501000000002", "CUSUARIO", "5000000003", "PASSWORD", "otra502");
		Fixture.table(detail, "TUSUARIOSIBANKING");
		assertNull(code(TransactionRunner.run(detail, PasswordOfficeUser.class.getName())));
		assertEquals(encrypt("otra502"), value("PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000003'"));
		// When the requesting user is the card itself and no CUSUARIO is given, the user is found
		// from the card and returned in USUARIO.
		detail = Fixture.detail("9999501000000003", 5, "TARJETA", "9999501000000003", "PASSWORD", "otra503");
		assertEquals("5000000004", TransactionRunner.run(detail, PasswordOfficeUser.class.getName()).findFieldByName("USUARIO").getValue());
		assertEquals(encrypt("otra503"), value("PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000004'"));
		// An unknown card gives no error and changes no password.
		detail = Fixture.detail("9999501000000003", 5, "TARJETA", "4111222233334444", "PASSWORD", "nunca");
		assertNull(code(TransactionRunner.run(detail, PasswordOfficeUser.class.getName())));
		assertEquals(encrypt("otra503"), value("PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000004'"));
	}

	@Test
	public void storesDecodedTransactionalPasswords() throws Exception {
		Detail detail = Fixture.detail("5000000001", 5);
		// The commands store the decoded, shorter values encrypted, as the assertions below
		// expect.
		table(detail, "TUSUARIOPASSWORD", new Object[] { "CUSUARIO", "5000000003", "PASSWORDTRANSACCIONAL", "86420135799876" },
				new Object[] { "CUSUARIO", "5000000004", "PASSWORDTRANSACCIONAL", "12345678900123" });
		assertNull(code(TransactionRunner.run(detail, TransactionalPassword.class.getName())));
		assertEquals(encrypt("9753"), value("PASSWORDTRANSACCIONAL FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000003'"));
		assertEquals(encrypt("1234"), value("PASSWORDTRANSACCIONAL FROM TUSUARIOPASSWORD WHERE CUSUARIO='5000000004'"));
	}

	@Test
	public void checksTransactionalPassword() {
		Detail detail = Fixture.detail("5000000002", 5, "PASSWORDTRANSACCIONAL", "43210987650123");
		assertNull(code(TransactionRunner.run(detail, VerifyTransactionalPassword.class.getName())));
		detail = Fixture.detail("5000000002", 5, "PASSWORDTRANSACCIONAL", "43210987650124");
		// A value that differs in its last digit is refused with SEG004.
		assertEquals("SEG004", code(TransactionRunner.run(detail, VerifyTransactionalPassword.class.getName())));
	}

	@Test
	public void checksPinAsPassword() {
		// The PIN is checked against the stored password; a wrong one gives SEG002.
		assertNull(code(TransactionRunner.run(Fixture.detail("5000000002", 5, "PIN", "clave501"), OfficeValidatePassword.class.getName())));
		assertEquals("SEG002", code(TransactionRunner.run(Fixture.detail("5000000002", 5, "PIN", "clave999"),
				OfficeValidatePassword.class.getName())));
	}

	private static Set<String> outbox() {
		// list returns null when the folder is missing, and this method treats that as an empty
		// outbox.
		String[] names = new File(StubSettings.get("mail.outbox")).list();
		return new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
	}

	/** Waits for the mail threads: the new outbox files, concatenated, once there are that many. */
	private static String mails(Set<String> before, int count) throws Exception {
		StringBuilder all = new StringBuilder();
		// Makes up to 100 passes, 100 ms apart (about ten seconds). Each pass rebuilds the text
		// from scratch, and on timeout it returns whatever was found.
		for (int i = 0; i < 100; i++) {
			all.setLength(0);
			int n = 0;
			for (String name : outbox()) {
				String mail = FileUtils.readFileToString(new File(StubSettings.get("mail.outbox"), name), "UTF-8");
				// Counts only files that are new since before and contain "2050", which appears in
				// the identifications this test sends, so mails from other tests are left out.
				if (!before.contains(name) && mail.contains("2050")) {
					all.append(mail);
					n++;
				}
			}
			if (n >= count) {
				break;
			}
			Thread.sleep(100);
		}
		return all.toString();
	}

	@Test
	public void sendsTheFourMailKinds() throws Exception {
		Set<String> before = outbox();
		// Sends one mail for each kind, with the passwords taken encrypted from TUSUARIOPASSWORD.
		// The command must not leave the plain password in PASS.
		for (String kind : new String[] { "REG", "RES", "TRANPW" }) {
			Detail detail = Fixture.detail("5000000001", 5, "TIPOCORREO", kind, "IDENTIFICACION", "20500000002", "USUARIO_REAL", "jperez5",
					"USUARIO_SISTEMA", "5000000002");
			table(detail, "TUSUARIOPASSWORD", new Object[] { "PASSWORD", encrypt("clave501"), "PASSWORDTRANSACCIONAL", encrypt("4321") });
			assertNull(TransactionRunner.run(detail, SendMailToOfficeUser.class.getName()).findFieldByName("PASS"));
		}
		// The NUEVO kind receives the user's address and the plain password directly.
		run(SendMailToOfficeUser.class, "TIPOCORREO", "NUEVO", "CUSER", "cgomez5", "USER_MAIL", "cgomez5@quinta.test", "PASS", "7391",
				"IDENTIFICACION", "20500000002");
		run(SendMailToOfficeUser.class, "TIPOCORREO", "RES", "IDENTIFICACION", "20599999999", "USUARIO_REAL", "jperez5", "PASS", "y");
		String mails = mails(before, 6);
		PropertiesHandler texts = new PropertiesHandler("mail");
		// The registration mail goes to the user, and a notice goes to the company's officer.
		assertTrue(mails.contains("To: jperez5@quinta.test\nSubject: " + texts.getStringValue("mail.officebanking.user.subject") + "\n\n"
				+ "Estimado usuario jperez5: su clave de acceso es clave501. Correo enviado a jperez5@quinta.test"));
		assertTrue(mails.contains("To: oficial5@banco.test\nSubject: " + texts.getStringValue("mail.officebanking.user.subject") + "\n\n"
				+ "Se enviaron los datos de acceso del usuario jperez5 a jperez5@quinta.test"));
		assertTrue(mails.contains("Subject: " + texts.getStringValue("mail.officebanking.user.subject.resetpw") + "\n\n"
				+ "Estimado usuario jperez5: su nueva clave es clave501."));
		assertTrue(mails.contains("Subject: " + texts.getStringValue("mail.officebanking.user.subject.resetpwtran") + "\n\n"
				+ "Estimado usuario jperez5: su nueva clave transaccional es 4321."));
		assertTrue(mails.contains("To: cgomez5@quinta.test\n"));
		assertTrue(mails.contains("Se enviaron los datos de acceso del usuario cgomez5 a cgomez5@quinta.test (identificaci"));
		Thread.sleep(300);
		// After a pause the count is still six, so no further matching mail arrived late.
		assertEquals(6, mails(before, 6).split("To: ").length - 1);
	}

	@Test
	public void listsRightsScreen() {
		// Listing with CCUENTA returns the user's role, the company's three users, two accounts
		// and the user's rights on that account.
		Detail detail = Fixture.detail("5000000001", 5, "CPERSONA", "501", "COMPANIA", "5", "CIDIOMA", "ES", "CUSUARIO", "5000000002",
				"CCUENTA", "20101000501");
		for (String name : new String[] { "TUSUARIOSIBANKING", "TCOMPANIAROLES", "TROLTRANSACCIONESIBANKING", "TTABLAADICIONAL" }) {
			Fixture.table(detail, name);
		}
		detail.findTableByAlias("TCOMPANIAROLES").addCriterion(new Criterion(null, "CROL", null));
		detail = TransactionRunner.run(detail, RoleOfficeUser.class.getName());
		assertNull(code(detail));
		assertEquals(17, detail.findFieldByName("CROL").getValue());
		assertEquals(3, detail.findTableByAlias("TUSUARIOSIBANKING").getRecordCount());
		assertEquals("JPEREZ", detail.findTableByAlias("TUSUARIOSIBANKING").findRecordByNumber(0).findFieldByName("EMBOSS").getValue());
		assertEquals(2, detail.findTableByAlias("TCUENTA").getRecordCount());
		assertEquals("0102", detail.findTableByAlias("TCOMPANIAROLES").findRecordByNumber(1).findFieldByName("CTRANSACCION").getValue());
		Table rights = detail.findTableByAlias("TROLTRANSACCIONESIBANKING");
		assertEquals(2, rights.getRecordCount());
		assertEquals("0102", rights.findRecordByNumber(1).findFieldByName("CTRANSACCION").getValue());

		// without CCUENTA: the user's accounts, named by product and currency
		detail = Fixture.detail("U6ADMIN", 6, "CPERSONA", "601", "COMPANIA", "6", "CIDIOMA", "ES", "CUSUARIO", "OBA6011");
		for (String name : new String[] { "TUSUARIOSIBANKING", "TCOMPANIAROLES", "TROLTRANSACCIONESIBANKING", "TTABLAADICIONAL" }) {
			Fixture.table(detail, name);
		}
		detail.findTableByAlias("TCOMPANIAROLES").addCriterion(new Criterion(null, "CROL", null));
		Set<String> accounts = new HashSet<String>();
		for (Record record : TransactionRunner.run(detail, RoleOfficeUser.class.getName()).findTableByAlias("TTABLAADICIONAL").getRecords()) {
			accounts.add(record.findFieldByName("CAMPO1").getValue() + " " + record.findFieldByName("CAMPO2").getValue() + " "
					+ record.findFieldByName("CAMPO3").getValue());
		}
		assertEquals(new HashSet<String>(Arrays.asList("10101000611 CTA CORRIENTES S/.", "20201000611 AHORROS SOLES S/.",
				"20202000611 AHORROS DOLARES USD", "33001000611 CTS S/.")), accounts);
	}

	@Test
	public void replacesUsersRightsOnAccount() throws Exception {
		String[] tables = { "TUSUARIOSIBANKING", "TCOMPANIAROLES", "TROLTRANSACCIONESIBANKING", "TTABLAADICIONAL" };
		// Each right takes six characters of DATA, so the first string yields two rights and the
		// empty string removes them all.
		for (String data : new String[] { "180101180102", "" }) {
			Detail detail = Fixture.detail("5000000001", 5, "CPERSONA", "501", "COMPANIA", "5", "CIDIOMA", "ES", "CUSUARIO", "5000000003",
					"CCUENTA", "20101000501", "ACCION", "MAN", "DATA", data);
			for (String name : tables) {
				Fixture.table(detail, name);
			}
			detail.findTableByAlias("TCOMPANIAROLES").addCriterion(new Criterion(null, "CROL", null));
			detail = TransactionRunner.run(detail, RoleOfficeUser.class.getName());
			assertEquals(data.length() / 6, detail.findTableByAlias("TROLTRANSACCIONESIBANKING").getRecordCount());
			// The stored rights carry role 18 on the account, with the expiry used for current
			// rows.
			assertEquals((long) data.length() / 6, value("COUNT(*) FROM TROLTRANSACCIONESIBANKING WHERE CUSUARIO='5000000003' "
					+ "AND CROL=18 AND CCUENTA='20101000501' AND CPERSONA_COMPANIA=5 AND FHASTA=" + EXP));
		}
	}

	@Test
	public void expiresRightsUnlessRequestsArePending() throws Exception {
		Detail detail = Fixture.detail("5000000001", 5, "ROL", 18);
		table(detail, "TUSUARIOS", new Object[] { "CUSUARIO", "5000000004" });
		// With role 18, user 5000000004's rights are expired without a response.
		assertNull(code(TransactionRunner.run(detail, VerifyUserTransactionStatus.class.getName())));
		assertEquals(0L, value("COUNT(*) FROM TROLTRANSACCIONESIBANKING WHERE CUSUARIO='5000000004' AND FHASTA=" + EXP));
		detail = Fixture.detail("5000000001", 5, "ROL", 17, "CUSUARIOREAL", "jperez5");
		table(detail, "TUSUARIOS", new Object[] { "CUSUARIO", "5000000002" });
		detail = TransactionRunner.run(detail, VerifyUserTransactionStatus.class.getName());
		// With pending requests, the message names CUSUARIOREAL, and the user's two rights stay
		// current.
		assertEquals("EL USUARIO jperez5 TIENE TRANSACCIONES PENDIENTES", detail.getResponse().getMessage());
		assertEquals(2L, value("COUNT(*) FROM TROLTRANSACCIONESIBANKING WHERE CUSUARIO='5000000002' AND FHASTA=" + EXP));
	}

	@Test
	public void dismissesMessage() throws Exception {
		assertNull(code(run(AlertMessageBanking.class, "CPERSONA", "501", "CUSUARIO", "5000000002", "SMENSAJE", "3")));
		assertEquals(0L, value("COUNT(*) FROM TUSUARIOSMENSAJESIBANKING WHERE SMENSAJE=3 AND CUSUARIO='5000000002' AND FHASTA=" + EXP));
		// Dismissing the same message again gives IBK008, and a request without SMENSAJE gives
		// IBK001.
		assertEquals("IBK008", code(run(AlertMessageBanking.class, "CPERSONA", "501", "CUSUARIO", "5000000002", "SMENSAJE", "3")));
		assertEquals("IBK001", code(run(AlertMessageBanking.class, "CPERSONA", "501", "CUSUARIO", "5000000002")));
	}

	@Test
	public void setsLoginImageAndPhrase() throws Exception {
		// The command reads the uploaded files from this folder.
		File folder = new File(new PropertiesHandler("images").getStringValue("server.uploadedImages.path"));
		folder.mkdirs();
		FileUtils.writeStringToFile(new File(folder, "logo5.jpg"), "JPEG-5", "UTF-8");
		FileUtils.writeStringToFile(new File(folder, "otro5.png"), "PNG-5", "UTF-8");
		Fixture.update("DELETE FROM TIMAGEID"); // the first image id
		assertNull(code(run(ImagePhraseCharger.class, "USER", "5000000002", "FILETYPE", "jpeg", "FILENAME", "logo5.jpg", "PHRASE", "mi frase")));
		Object cimagen = value("CIMAGEN_LOGIN FROM TUSUARIOS WHERE CUSUARIO='5000000002' AND FRASESECRETA='mi frase'");
		// FILETYPE "jpeg" is stored as "jpg", and the new image is its own root.
		assertEquals("jpg", value("TIPOARCHIVO FROM TIMAGE WHERE CIMAGEN=" + cimagen + " AND CIMAGEN_RAIZ=" + cimagen));
		assertEquals(cimagen, value("PK FROM TIMAGEID WHERE PK=" + cimagen));
		// A second upload reuses the user's image id and replaces its content, leaving a single
		// row.
		assertNull(code(run(ImagePhraseCharger.class, "USER", "5000000002", "FILETYPE", "png", "FILENAME", "otro5.png", "PHRASE", "otra")));
		assertEquals("PNG-5", value("UTF8TOSTRING(IMAGEN) FROM TIMAGE WHERE CIMAGEN=" + cimagen));
		assertEquals(1L, value("COUNT(*) FROM TIMAGE WHERE CIMAGEN=" + cimagen));
		// An unknown user gives SEC002.
		assertEquals("SEC002", code(run(ImagePhraseCharger.class, "USER", "5000000009", "FILETYPE", "png", "FILENAME", "otro5.png", "PHRASE", "x")));
		Detail refused = run(ImagePhraseCharger.class, "USER", "5000000003", "FILETYPE", "png", "FILENAME", "../otro5.png", "PHRASE", "x");
		// A file name containing a path is refused with the name as the message, and the user gets
		// no image.
		assertEquals("../otro5.png", refused.getResponse().getMessage());
		assertNull(value("CIMAGEN_LOGIN FROM TUSUARIOS WHERE CUSUARIO='5000000003'"));
	}

	@Test
	public void issuesTokenWithCodes() throws Exception {
		// Each case lists company, user, RUC and expected CODE. Only the cases with CODE "0" carry
		// a TOKEN, and every case returns the DescriptionCodes text for its code as MESSAGECODE.
		String[][] cases = { { "5", "5000000002", null, "0" }, { "5", "jperez5", "20500000002", "0" }, { "5", "5000000009", null, "1" },
				{ "55", "5000000002", null, "2" }, { "5", "5000000005", null, "3" } };
		PropertiesHandler texts = new PropertiesHandler("DescriptionCodes");
		for (String[] c : cases) {
			Detail detail = TransactionRunner.run(Fixture.detail("5000000001", Integer.valueOf(c[0]), "CUSUARIO", c[1], "RUC", c[2]),
					TokenToWebService.class.getName());
			assertEquals(c[3], detail.findFieldByName("CODE").getValue());
			assertEquals(texts.getStringValue(c[3]), detail.findFieldByName("MESSAGECODE").getValue());
			assertEquals(c[3].equals("0"), detail.findFieldByName("TOKEN") != null);
		}
		// Two of the tokens issued belong to user 5000000002, and each one expires more than 299
		// seconds after it starts.
		assertEquals(2L, value("COUNT(*) FROM TTOKENIBANKING WHERE CUSUARIO='5000000002' AND FHASTA=" + EXP
				+ " AND FCADUCIDAD > FDESDE + INTERVAL '299' SECOND"));
	}
}
