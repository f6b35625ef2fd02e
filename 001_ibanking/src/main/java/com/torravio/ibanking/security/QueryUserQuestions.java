/*
 * Picks a random subset of the security questions a user has registered. An HQL query selects the
 * company questions whose code appears among the user's question links, with both filtered by the
 * default expiry timestamp. The list is shuffled, and its first NUM_PREGUNTAS entries become the
 * output preguntas. Asking for more questions than the user has fails with IB-505.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tcompanyquestion;
import com.torravio.processor.bijection.In;
import com.torravio.processor.bijection.Out;
import com.torravio.security.SecurityCommandNG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Recupera las preguntas del usuario
 * 
 */
public class QueryUserQuestions extends SecurityCommandNG {

    private static final long serialVersionUID = 1L;

    /**
     * The subquery keeps only question codes linked to the given user, and both the outer and
     * inner rows must carry the same fhasta value.
     */
    private static final String HQL_USER_QUESTIONS = "FROM com.torravio.hb.persistence.safe.Tcompanyquestion tq "
            + "WHERE tq.pk.fhasta=:fhasta "
            + "and tq.pk.cpregunta in (SELECT tuq.pk.cpregunta "
            + "FROM com.torravio.hb.persistence.safe.Tcompanyuserquestion tuq "
            + "WHERE tuq.pk.fhasta=:fhasta and tuq.pk.cusuario=:cusuario)";

    @In
    private Detail detail;

    /**
     * How many questions to return; it must not exceed the number registered for the user.
     */
    @In(name = "NUM_PREGUNTAS")
    private int numeroPreguntas;

    @Out
    private List<Tcompanyquestion> preguntas;

    public void execute() throws Exception {
        String user = this.detail.getUser();
        UtilHB utilHB = new UtilHB(HQL_USER_QUESTIONS);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("cusuario", user);
        List<Tcompanyquestion> lPreguntas = utilHB.getList();
        // Shuffling before taking a prefix gives a random selection: with 5 registered and 3
        // requested, any 3 of the 5 come back in random order.
        Collections.shuffle(lPreguntas);
        if (this.numeroPreguntas > lPreguntas.size())
            throw new TorravioException("IB-505", "NUMERO DE PREGUNTAS SOLICITADAS MAYOR A LAS INGRESADAS");
        this.preguntas = new ArrayList<Tcompanyquestion>();
        // With a count of zero the loop does not run and the output is an empty list.
        for (int index = 0; index != this.numeroPreguntas; index++) {
            this.preguntas.add(lPreguntas.get(index));
        }
    }
}
