/*
 * Verifies a user's answers to security questions against the answers stored for that user and
 * company. detail and the expected count TOTAL_PREGUNTAS are injected. execute reads PREGUNTA_i
 * and RESPUESTA_i for i from 0 upward, compares each pair, and throws unless every answer matched
 * on distinct questions.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tcompanyuserquestion;
import com.torravio.hb.persistence.safe.TcompanyuserquestionKey;
import com.torravio.processor.bijection.In;
import com.torravio.security.SecurityCommandNG;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CheckUserQuestions extends SecurityCommandNG {

	private static final long serialVersionUID = 1L;

	@In
	private Detail detail;

	/**
	 * Optional; when it is not supplied it stays 0, and the final check in execute then rejects
	 * the request.
	 */
	@In(name = "TOTAL_PREGUNTAS", required = false)
	private int numeroPreguntas = 0;

	@Override
	public void execute() throws Exception {
		String user = detail.getUser();

		Integer respuestasCorrectas = 0, pregunta;
		String respuesta, respuestaCorrecta;
		Set<Integer> preguntasRespondidas = new HashSet<Integer>();

		for (int i = 0; i < numeroPreguntas; i++) {
			// A question id that is not numeric throws NumberFormatException.
			pregunta = Integer.valueOf(getFieldValue(detail, "PREGUNTA_" + i, true));
			respuesta = getFieldValue(detail, "RESPUESTA_" + i, false);

			TcompanyuserquestionKey tuqKey = new TcompanyuserquestionKey(user, pregunta, detail.getCompany(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tcompanyuserquestion tuq = (Tcompanyuserquestion) Helper.getBean(Tcompanyuserquestion.class,
					tuqKey);

			if (tuq == null || StringUtils.isBlank(tuq.getRespuesta()))
				throw new TorravioException("IB-5004", "PREGUNTA NO REGISTRADA O AUN NO RESPONDIDA PARA EL USUARIO");

			// The comparison ignores all whitespace and case, so "Rio Azul" matches "rioazul".
			respuestaCorrecta = tuq.getRespuesta().replaceAll("\\s", "").toLowerCase();
			respuesta = respuesta.replaceAll("\\s", "").toLowerCase();

			// add returns false for a question already counted, so a repeated question scores
			// once. With two questions that both use id 7 and are answered correctly, the count is
			// 1, not 2, and IB-5005 follows.
			if (respuestaCorrecta.equals(respuesta) && preguntasRespondidas.add(pregunta))
				respuestasCorrectas++;
		}

		if (numeroPreguntas <= 0 || respuestasCorrectas != numeroPreguntas)
			throw new TorravioException("IB-5005", "RESPUESTAS NO COINCIDEN CON LAS REGISTRADAS POR EL USUARIO");
	}

	/**
	 * questionNumber is the text after the first underscore, so "PREGUNTA_2" gives "2", used only
	 * in the message; a missing or blank field throws IB-5003.
	 */
	public static String getFieldValue(Detail detail, String fieldName, boolean question) {
		String questionNumber = fieldName.substring(fieldName.indexOf('_') + 1);
		Field field = detail.findFieldByName(fieldName);
		if (field != null && field.getValue() != null && !StringUtils.isBlank(field.getStringValue()))
			return field.getStringValue();
		else {
			throw new TorravioException("IB-5003", "PREGUNTA " + questionNumber + (question ? " NO ENVIADA" : " NO RESPONDIDA"));
		}
	}
}
