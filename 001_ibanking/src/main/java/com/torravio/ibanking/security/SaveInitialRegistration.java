/*
 * Stores a user's first-login data: answers to security questions and the chosen login image. Each
 * non-blank PREGUNTA_n field holds a question code; it is paired with RESPUESTA_n and saved as a
 * user question record, which is created when absent. The number saved must equal TOTAL_PREGUNTAS,
 * and the CIMAGEN field then sets the user's login image code. Answers are saved before the count
 * and image checks, so errors raised by those checks come after those saves were issued.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tcompanyuserquestion;
import com.torravio.hb.persistence.safe.TcompanyuserquestionKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.bijection.In;
import com.torravio.security.SecurityCommandNG;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Guarda los datos mínimos de registro de un usuario en Homebanking
 * 
 */
public class SaveInitialRegistration extends SecurityCommandNG {

	@In
	private Detail detail;

	@In(name = "TOTAL_PREGUNTAS", required = true)
	private int numeroPreguntas;

	public void execute() throws Exception {

		//Registro de preguntas
		Integer answeredQuestions = 0;
		// Only fields whose name starts with PREGUNTA_ and that carry a non-blank value count
		// toward the answered total.
		for (Field fQuestion : this.detail.getFields()) {
			if (fQuestion.getName().startsWith("PREGUNTA_")) {
				String questionNumber = CheckUserQuestions.getFieldValue(this.detail, fQuestion.getName(), false);
				if (StringUtils.isNotBlank(questionNumber)) {
					// The question value must be numeric; Integer.valueOf throws
					// NumberFormatException for anything else.
					Integer questionValue = Integer.valueOf(questionNumber);
					// Index 9 is the length of "PREGUNTA_", so PREGUNTA_2 yields "2" and the
					// answer is read from RESPUESTA_2.
					String answerNumber = fQuestion.getName().substring(9);
					String answer = CheckUserQuestions.getFieldValue(this.detail, "RESPUESTA_" + answerNumber, false);
					TcompanyuserquestionKey tuqKey = new TcompanyuserquestionKey(this.detail.getUser(), questionValue,
							this.detail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tcompanyuserquestion tuq = (Tcompanyuserquestion) Helper.getBean(Tcompanyuserquestion.class,
							tuqKey);
					// A new record is stamped with the database timestamp; an existing one keeps
					// its key, and only the answer is replaced.
					if (tuq == null) {
						tuq = new Tcompanyuserquestion(tuqKey, ApplicationDates.getDBTimestamp(), answer);
					}
					tuq.setRespuesta(answer);
					Helper.saveOrUpdate(tuq);
					answeredQuestions++;
				}
			}
		}

		// Example: TOTAL_PREGUNTAS of 3 with only two non-blank PREGUNTA_ fields fails here with
		// IB-5006.
		if (answeredQuestions != this.numeroPreguntas) {
			throw new TorravioException("IB-5006", "ES NECESARIO RESPONDER TODAS LAS PREGUNTAS REQUERIDAS");
		}

		//Registro de la imagen
		Field imgField = this.detail.findFieldByName("CIMAGEN");
		// The image field must exist, hold a value and be non-blank; its value is then read as a
		// long image code.
		if (imgField == null || imgField.getValue() == null || StringUtils.isBlank(imgField.getStringValue())) {
			throw new TorravioException("IB-5007", "IMAGEN NO SELECCIONADA");
		}
		Long cimagen = imgField.getLongValue();
		TuserKey tuKey = new TuserKey(this.detail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
		if (tu == null) {
			throw new TorravioException("IB-5008", "USUARIO NO REGISTRADO EN EL SISTEMA");
		}
		tu.setCimagen_login(cimagen);
		Helper.saveOrUpdate(tu);

		GeneralResponse gr = this.detail.getResponse();
		if (gr == null) {
			gr = new GeneralResponse("OK-REGINI");
		}
		gr.setUserMessage("REGISTRO DE DATOS DE LOGIN INICIAL EXITOSO");
		// The response is set back on the detail after the message is added, whether it already
		// existed or was just created.
		this.detail.setResponse(gr);
	}
}
