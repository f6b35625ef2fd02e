/*
 * Checks VerifyTransferInformation, which matches the beneficiary's id and name against the
 * holders of the destination account and answers with a message on failure. The name check counts
 * matching words. The threshold comes from an optional parameter, and the default is two.
 */
package com.torravio.ibanking.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class VerifyTransferInformationTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	private static String check(String id, String account, String name, String parameter) {
		Detail detail = Fixture.detail("U9ANA", 9, "IDBENEFICIARIO", id, "CCUENTADESTINO", account, "NOMBREBENEFICIARIO", name);
		// The parameter travels inside the command string, as "ClassName=N". A null parameter
		// leaves the bare class name, which selects the default threshold.
		String command = VerifyTransferInformation.class.getName() + (parameter == null ? "" : "=" + parameter);
		detail = TransactionRunner.run(detail, command);
		return detail.getResponse() == null ? null : detail.getResponse().getMessage();
	}

	@Test
	public void acceptsTheBeneficiaryByIdAndTwoMatchingWords() {
		// accents, commas and case are ignored; the default asks for two matching words
		assertNull(check("0902000002", "04000000903", "Luis Gómez", null));
	}

	@Test
	public void theParameterSetsHowManyWordsMustMatch() {
		// "Carla Perez" fails at the default of two words but passes with "1", so exactly one of
		// its words matches that holder.
		assertEquals("CUENTA NO PERTENECE A LA PERSONA BENEFICIARIA: NOMBRE INVALIDO",
				check("0903000003", "04000000903", "Carla Perez", null));
		assertNull(check("0903000003", "04000000903", "Carla Perez", "1"));
		// With a threshold of three, "Luis Alberto Perez" fails while the lower-case "luis alberto
		// rios" passes.
		assertEquals("CUENTA NO PERTENECE A LA PERSONA BENEFICIARIA: NOMBRE INVALIDO",
				check("0902000002", "04000000903", "Luis Alberto Perez", "3"));
		assertNull(check("0902000002", "04000000903", "luis alberto rios", "3"));
	}

	@Test
	public void refusesAWrongIdentificationAccountOrMissingValue() {
		// A wrong id, an unknown account and an account without holders each get their own
		// message. A name of a single space counts as missing.
		assertEquals("CUENTA NO PERTENECE A LA PERSONA BENEFICIARIA: IDENTIFICACION IVALIDA",
				check("0901000001", "04000000903", "Luis Gomez", null));
		assertEquals("NUMERO DE CUENTA INGRESADA NO EXISTE: NUMERO DE CUENTA INVALIDA",
				check("0902000002", "04000000999", "Luis Gomez", null));
		assertEquals("LA CUENTA NO POSEE TITULARES: NUMERO DE CUENTA ERRONEA",
				check("0901000001", "04000000902", "Ana Perez", null));
		assertEquals("CAMPO FALTANTE PARA VALIDACION: NOMBREBENEFICIARIO", check("0902000002", "04000000903", " ", null));
	}
}
