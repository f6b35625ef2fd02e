/*
 * Checks or activates one to three IdentityProtect tokens sent in a TOKENS table. execute checks
 * the TIPOTRANSACCION control field (A for activation, T for transaction validation) and the
 * table, then copies token types and values into parallel arrays. It calls the web service through
 * performActivation or performValidation. A false result goes through the inherited attempt
 * handling and raises a committable error, while a successful activation emails the user.
 */
package com.torravio.ibanking.security;

import com.torravio.common.MailSender;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.VerifyPassword;
import com.torravio.security.util.UserUtils;
import com.torravio.security.ws.identityprotect.IdentityProtectServiceWrapper;
import com.torravio.security.ws.identityprotect.OperationException;
import com.torravio.security.ws.identityprotect.RealizarActivacion;
import com.torravio.security.ws.identityprotect.ValidarTransaccion;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Valida los tokens para IdentityProtect.
 *
 */
public class ValidateIdentityProtectTokens extends VerifyPassword {

    @Override
    public Detail execute(Detail detail) throws Exception {
        // A missing table is HBK040; an empty table is caught further down by the count check.
        Table tokenTable = detail.findTableByName("TOKENS");
        if (tokenTable == null) {
            throw new TorravioException("HBK040", "NO SE ENVIÓ LA TABLA DE TOKENS A VALIDAR");
        }
        String transactionType = detail.findFieldByNameCreate("TIPOTRANSACCION").getStringValue();
        
        // A blank control value is rejected as HBK041 before its content is checked.
        if (StringUtils.isBlank(transactionType)) {
            throw new TorravioException("HBK041", "NO SE ENVIÓ EL CAMPO DE CONTROL TIPOTRANSACCION");
        }

        // Only the exact uppercase codes pass, so a lowercase "a" fails with HBK042 and the value
        // is echoed in the message.
        if ( ! "A".equals(transactionType) && ! "T".equals(transactionType)) {
            throw new TorravioException("HBK042", "TIPO DE TRANSACCIÓN INVÁLIDO: {0}", transactionType);
        }

        int tokenCount = tokenTable.getRecordCount();
        // The range 1 to 3 matches the three token slots that the service request objects offer.
        if (tokenCount < 1 || tokenCount > 3) {
            throw new TorravioException("HBK043", "NÚMERO INVÁLIDO DE TOKENS ENVIADOS. SE DEBEN ENVIAR ENTRE 1 Y 3 TOKENS.");
        }

        // Both arrays are sized by the record count, and counter fills them in iteration order, so
        // record i goes to slot i in each.
        String tokens[] = new String[tokenCount];
        String values[] = new String[tokenCount];

        int counter = 0;
        for (Record record: tokenTable.getRecords()) {
            String token = record.findFieldByNameCreate("TOKEN").getStringValue();
            String value = record.findFieldByNameCreate("VALOR").getStringValue();

            if (StringUtils.isBlank(value) || StringUtils.isBlank(token)) {
                // The error reports the zero-based position: a problem in the second record is
                // reported as 1.
                throw new TorravioException("HBK044", "TABLA DE TOKENS INCOMPLETA EN REGISTRO {0}.", Integer.toString(counter));
            }

            tokens[counter] = token;
            values[counter] = value;
            counter++;
        }
        boolean success = false;
        // Any value other than A here is T, because every other value was rejected above.
        boolean needsActivation = transactionType.equals("A");

        try {
            if (needsActivation) {
                success = performActivation(tokens, values, detail);
            } else {
                success = performValidation(tokens, values, detail);
            }
        } catch (OperationException ex) {
            throw new TorravioException("HBK037", "ERROR AL PROCESAR OPERACIÓN EN EL SERVICIO WEB DE AUTENTICACIÓN.", ex);
        }

        if ( ! success) {
            // The inherited attempt handling runs before the HBK045 error is thrown, and that
            // error is the committable kind.
            manejarNumeroIntentos(detail);
            throw new TorravioCommitableException("HBK045", "TOKENS INCORRECTOS");
        }

        // Only activations send a notification; a successful validation returns the detail without
        // an email.
        if (success && needsActivation) {
            sendActivationNotification(detail.getUser());
        }

        return detail;
    }

    /**
     * Valida tokens utilizando el servicio web de IdentityProtect.
     *
     * @param tokens
     *              Arreglo con los tipos de cada token.
     *
     * @param values
     *              Arreglo con los valores de cada token.
     *
     * @param detail
     *              El detail original.
     *
     * @return
     *              true si los tokens validan correctamente, false en otro caso.
     */
    private boolean performValidation(String tokens[], String values[], Detail detail)
            throws OperationException{

        // The request carries the user name and client IP along with the tokens.
        ValidarTransaccion validateParams = new ValidarTransaccion(detail.getUser());
        validateParams.setIpClient(detail.getIpaddress());
        validateParams.setSToken1(tokens[0]);
        validateParams.setSValorToken1(values[0]);
        // Slots 2 and 3 are filled only when that many tokens were sent; with two tokens the third
        // slot stays unset.
        if (tokens.length >= 2) {
            validateParams.setSToken2(tokens[1]);
            validateParams.setSValorToken2(values[1]);
        }
        if (tokens.length == 3) {
            validateParams.setSToken3(tokens[2]);
            validateParams.setSValorToken3(values[2]);
        }

        IdentityProtectServiceWrapper service = new IdentityProtectServiceWrapper();
        // A new service wrapper is built for each call, and its boolean answer is returned as is.
        return service.validarTransaccion(validateParams);
    }

    /**
     * Activa los tokens chequeados utilizando el servicio web de IdentityProtect.
     *
     * @param tokens
     *              Arreglo con los tipos de cada token.
     *
     * @param values
     *              Arreglo con los valores de cada token.
     *
     * @param detail
     *              El detail original.
     *
     * @return
     *              true si los tokens validan correctamente, false en otro caso.
     */
    private boolean performActivation(String tokens[], String values[], Detail detail)
            throws OperationException{

        // Slots are filled the same way as in performValidation, but sent as an activation
        // request.
        RealizarActivacion activationParams = new RealizarActivacion(detail.getUser());
        activationParams.setIpClient(detail.getIpaddress());
        activationParams.setSToken1(tokens[0]);
        activationParams.setSValorToken1(values[0]);
        if (tokens.length >= 2) {
            activationParams.setSToken2(tokens[1]);
            activationParams.setSValorToken2(values[1]);
        }
        if (tokens.length == 3) {
            activationParams.setSToken3(tokens[2]);
            activationParams.setSValorToken3(values[2]);
        }

        IdentityProtectServiceWrapper service = new IdentityProtectServiceWrapper();
        return service.realizarActivacion(activationParams);
    }

    private void sendActivationNotification(String username) {
        // The subject and body come from the identityprotect configuration, while the address is
        // looked up per user.
        Configuration config = PropertiesHandler.getConfig("identityprotect");
        String mailAddress = UserUtils.getUserEmail(username);
        // A user with no address raises IB-501 even though the service has already accepted the
        // activation.
        if (mailAddress == null) {
            throw new TorravioException("IB-501", "Usuario {0} no tiene "
                                       + "parametrizadas direcciones de correo.", username);
        }
        String subject = config.getString("codecard.subject");
        String message = config.getString("codecard.activation_success");
        // The same configured subject and body go to every user; nothing user-specific is added to
        // the message.
        MailSender mailSender = new MailSender(subject, message, mailAddress);
        mailSender.start();
    }

}
