/*
 * Registers a home banking request by passing the detail to HomeBankingRegistration.executeNormal
 * and keeping the detail it returns. It then attaches a success message to that detail's response,
 * creating an OK-HBREG response first if none exists.
 */
package com.torravio.ibanking.security;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.general.maintenance.hb.HomeBankingRegistration;
import com.torravio.processor.bijection.In;
import com.torravio.security.SecurityCommandNG;

/**
 * 
 * Registra una solicitud de homebanking
 * 
 */
public class SaveHBSolicitude extends SecurityCommandNG {

    private static final long serialVersionUID = 1L;

    @In
    private Detail detail;

    public void execute() throws Exception {
        HomeBankingRegistration hbr = new HomeBankingRegistration();



        // The returned detail replaces the field, so the response read below is the one left by
        // the registration step.
        this.detail = hbr.executeNormal(this.detail);

        GeneralResponse gr = this.detail.getResponse();

        if (gr == null) {
            gr = new GeneralResponse("OK-HBREG");
            this.detail.setResponse(gr);
        }

        // The message is set on an existing response and on a newly created one alike.
        gr.setUserMessage("REGISTRO DE HOMEBANKING EXITOSO, FAVOR ACERQUESE A TERMINAR EL PROCESO EN CUALQUIERA DE NUESTRAS OFICINAS");
    }
}
