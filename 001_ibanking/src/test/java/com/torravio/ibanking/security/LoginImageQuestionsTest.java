/*
 * Checks the login image and security question commands for company 10 users. run builds a detail
 * with the given fields and runs one command, and code reduces the result to its response code or
 * null. Users with an image, users without one, refused users and an unknown user each get a
 * different answer.
 */
package com.torravio.ibanking.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.safe.Tcompanyquestion;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** E1 to E5: login image and security questions. */
public class LoginImageQuestionsTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Fields come as name/value pairs passed on to Fixture.detail.
	 */
	private static Detail run(Class<?> command, String user, Object... fields) {
		return TransactionRunner.run(Fixture.detail(user, 10, fields), command.getName());
	}

	/**
	 * null when the command set no response.
	 */
	private static String code(Detail detail) {
		return detail.getResponse() == null ? null : detail.getResponse().getCode();
	}

	@Test
	public void queryUserImageGivesTheImageInBase64() {
		Detail detail = run(QueryUserImage.class, "U10ANA");
		// IMAGEN comes back as a Base64 string, not as bytes.
		assertEquals("iVBORw==", detail.findFieldByName("IMAGEN").getValue());
		assertEquals("RECONOCE SU IMAGEN DE INGRESO? SI ES ASI, INGRESE SU CLAVE", detail.findFieldByName("MENSAJE").getValue());
	}

	@Test
	public void queryUserImageWithoutImage() {
		Detail detail = run(QueryUserImage.class, "U10BETO");
		// A user without an image gets an empty string and the first-login message.
		assertEquals("", detail.findFieldByName("IMAGEN").getValue());
		assertEquals("ESTE ES SU PRIMER INGRESO, INGRESE SU CLAVE TEMPORAL", detail.findFieldByName("MENSAJE").getValue());
		// U10CARL answers IB-502 and an unknown user IB-500.
		assertEquals("IB-502", code(run(QueryUserImage.class, "U10CARL")));
		assertEquals("IB-500", code(run(QueryUserImage.class, "U10NADIE")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryRandomImagesGivesLoginImages() throws Exception {
		// The list of Timage objects is stored as the field's value itself.
		List<Timage> images = (List<Timage>) run(QueryRandomImages.class, "U10ANA", "NUM_IMAGES", 2).findFieldByName("IMAGENES").getValue();
		assertEquals(2, images.size());
		for (Timage image : images) {
			// Each image's stored CTIPOIMAGEN must be L.
			assertEquals("L", Fixture.value("SELECT CTIPOIMAGEN FROM TIMAGE WHERE CIMAGEN = ?", image.getPk().getCimagen()));
		}
		// Asking for 99 images answers IB-505.
		assertEquals("IB-505", code(run(QueryRandomImages.class, "U10ANA", "NUM_IMAGES", 99)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryRandomQuestionsGivesQuestions() {
		// NUM_PREGUNTAS is a string here and an int in the other tests; both are accepted.
		Detail detail = run(QueryRandomQuestions.class, "U10ANA", "NUM_PREGUNTAS", "2");
		assertEquals(2, ((List<Tcompanyquestion>) detail.findFieldByName("PREGUNTAS").getValue()).size());
		assertEquals("IB-505", code(run(QueryRandomQuestions.class, "U10ANA", "NUM_PREGUNTAS", 99)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryUserQuestionsGivesTheUsersQuestions() {
		Detail detail = run(QueryUserQuestions.class, "U10ANA", "NUM_PREGUNTAS", 2);
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Tcompanyquestion question : (List<Tcompanyquestion>) detail.findFieldByName("PREGUNTAS").getValue()) {
			ids.add(question.getPk().getCpregunta());
		}
		// The TreeSet sorts the ids, so the order the questions come back in does not matter.
		assertEquals("[1001, 1002]", ids.toString());
		// Asking for three of this user's questions answers IB-505.
		assertEquals("IB-505", code(run(QueryUserQuestions.class, "U10ANA", "NUM_PREGUNTAS", 3)));
	}

	@Test
	public void checkUserQuestionsAcceptsAnswersWhateverCaseAndSpaces() {
		// A trailing space and a different case are still accepted.
		assertNull(code(run(CheckUserQuestions.class, "U10ANA", "TOTAL_PREGUNTAS", 2, "PREGUNTA_0", "1002",
				"RESPUESTA_0", "san juan ", "PREGUNTA_1", "1001", "RESPUESTA_1", "FIRU LAIS")));
	}

	@Test
	public void checkUserQuestionsRefusesWrongMissingOrUnregisteredAnswers() {
		// A wrong answer to 1001 fails the whole check.
		assertEquals("IB-5005", code(run(CheckUserQuestions.class, "U10ANA", "TOTAL_PREGUNTAS", 2, "PREGUNTA_0", "1002",
				"RESPUESTA_0", "San Juan", "PREGUNTA_1", "1001", "RESPUESTA_1", "Boby")));
		// With no questions given at all, the check fails the same way.
		assertEquals("IB-5005", code(run(CheckUserQuestions.class, "U10ANA")));
		// Answering the same question twice also counts as a failure.
		assertEquals("IB-5005", code(run(CheckUserQuestions.class, "U10ANA", "TOTAL_PREGUNTAS", 2, "PREGUNTA_0", "1002",
				"RESPUESTA_0", "San Juan", "PREGUNTA_1", "1002", "RESPUESTA_1", "San Juan")));
		Detail missing = run(CheckUserQuestions.class, "U10ANA", "TOTAL_PREGUNTAS", 1, "PREGUNTA_0", "1002");
		// A question without an answer gets a message naming its index.
		assertEquals("PREGUNTA 0 NO RESPONDIDA", missing.getResponse().getMessage());
		// U10CARL answers IB-5004.
		assertEquals("IB-5004", code(run(CheckUserQuestions.class, "U10CARL", "TOTAL_PREGUNTAS", 1, "PREGUNTA_0", "1001",
				"RESPUESTA_0", "x")));
	}
}
