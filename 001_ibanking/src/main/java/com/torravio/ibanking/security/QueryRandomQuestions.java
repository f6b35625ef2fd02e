/*
 * Picks NUM_PREGUNTAS random current security questions and exposes them as the output preguntas.
 * It loads them all, shuffles the list, and takes the first entries.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.safe.Tcompanyquestion;
import com.torravio.processor.bijection.In;
import com.torravio.processor.bijection.Out;
import com.torravio.security.SecurityCommandNG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryRandomQuestions extends SecurityCommandNG {

	private static final long serialVersionUID = 1L;
	private static final String HQL_RANDOM_QUESTIONS = "FROM com.torravio.hb.persistence.safe.Tcompanyquestion o WHERE o.pk.fhasta=:fhasta";

	@In(name = "NUM_PREGUNTAS")
	private int numeroPreguntas;

	@Out
	private List<Tcompanyquestion> preguntas;
	
	@Override
	public void execute() throws Exception {

		UtilHB utilHB = new UtilHB(HQL_RANDOM_QUESTIONS);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Tcompanyquestion> lquestions = utilHB.getList();

		// Shuffling before taking the first entries gives a random sample with no question
		// repeated.
		Collections.shuffle(lquestions);

		// Asking for more questions than exist throws IB-505; zero or a negative count yields an
		// empty list.
		if (numeroPreguntas > lquestions.size())
			throw new TorravioException("IB-505", "NUMERO DE PREGUNTAS SOLICITADAS MAYOR A LAS INGRESADAS");

		preguntas = new ArrayList<Tcompanyquestion>();
		for (int i = 0; i < numeroPreguntas; i++) {
			preguntas.add(lquestions.get(i));
		}
	}

}
