/*
 * Checks a transfer's beneficiary before it goes ahead. The destination account must exist for the
 * company and have at least one owner. One owner must have an identification equal to
 * IDBENEFICIARIO, and one owner must have a legal name that shares enough words with
 * NOMBREBENEFICIARIO. Owners come from getAccountOwners, names are normalized by getCleanString,
 * and the required word count comes from the command parameter. Each failed check throws a
 * TorravioException.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class VerifyTransferInformation extends MaintenanceCommand {

    /**
     * Selects the links between persons and the account for one company, limited to links at the
     * default expiry timestamp.
     */
    private final static String HQL_ACCOUNT_OWNERS = "from com.torravio.hb.persistence.acco.person.Tpersonaccount tpa " + " where tpa.pk.ccuenta=:ccuenta and tpa.pk.cpersona_compania=:cia and tpa.pk.fhasta=:fhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // All three fields are read before any lookup, so a missing field fails with IB005 ahead
        // of every other check.
        final String idBeneficiario = getDetailField(pDetail, "IDBENEFICIARIO");
        final String cuentaBeneficiario = getDetailField(pDetail, "CCUENTADESTINO");
        final String nombreBeneficiarioDetail = getDetailField(pDetail, "NOMBREBENEFICIARIO");
        TaccountKey taKey = new TaccountKey(cuentaBeneficiario, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
        Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
        if (ta == null) {
            throw new TorravioException("IB007", "NUMERO DE CUENTA INGRESADA NO EXISTE: NUMERO DE CUENTA INVALIDA", new Object[] {});
        }
        List<Tperson> accountOwners = getAccountOwners(cuentaBeneficiario, pDetail.getCompany());
        if (accountOwners.isEmpty()) {
            throw new TorravioException("IB006", "LA CUENTA NO POSEE TITULARES: NUMERO DE CUENTA ERRONEA", new Object[] {});
        }
        // The identification check and the name check may each be passed by a different owner of
        // the same account.
        if (!CollectionUtils.exists(accountOwners, new Predicate() {
            @Override
            public boolean evaluate(Object o) {
                Tperson tp = (Tperson) o;
                return StringUtils.isNotBlank(tp.getIdentificacion()) && idBeneficiario.equals(tp.getIdentificacion());
            }
        })) {
            throw new TorravioException("IB004", "CUENTA NO PERTENECE A LA PERSONA BENEFICIARIA: IDENTIFICACION IVALIDA", new Object[] {});
        }

        /*
         * Comienza la validacion con el parametro
         */
        int coincidenciasPermitidas = 2;
        // A parameter that is not an integer, including a null one, makes Integer.valueOf throw
        // NumberFormatException. The default of 2 then stays and a warning is logged.
        try {
            coincidenciasPermitidas = Integer.valueOf(getParameter());
        }
        catch (NumberFormatException e) {
            TorravioLogger.getLogger().warn("No se esta enviando correctamente un parametro para el comando " + this.getClass().getSimpleName(), e);
        }
        final int finalCoincidencias = coincidenciasPermitidas;
        // cada palabra ingresada cuenta una sola vez
        final String[] nameTokens = new LinkedHashSet<String>(Arrays.asList(getCleanString(nombreBeneficiarioDetail).toLowerCase().split(" "))).toArray(new String[0]);
        if (!CollectionUtils.exists(accountOwners, new Predicate() {
            @Override
            public boolean evaluate(Object o) {
                Tperson tp = (Tperson) o;
                int coincidencias = 0;
                // Nombre legal del titular de la cuenta
                String nombreBeneficiarioOriginal = getCleanString(tp.getNombrelegal()).toLowerCase();
                String[] originalNameTokens = nombreBeneficiarioOriginal.split(" ");
                // Every entered token is compared with every owner token, so a word repeated in
                // the owner's legal name counts once per repeat. For example, the tokens juan and
                // perez against "PEREZ LOPEZ JUAN" give 2 matches, which passes the default
                // threshold of 2.
                for (String nameToken : nameTokens) {
                    for (String originalNameToken : originalNameTokens) {
                        if (originalNameToken.trim().equals(nameToken.trim())) {
                            coincidencias++;
                        }
                    }
                }
                return coincidencias >= finalCoincidencias;
            }
        })) {
            throw new TorravioException("IB004", "CUENTA NO PERTENECE A LA PERSONA BENEFICIARIA: NOMBRE INVALIDO", new Object[] {});
        }
        return pDetail;
    }

    /**
     * Returns the field as text. It throws IB005 with the field name when the field is absent,
     * null or blank.
     */
    private String getDetailField(Detail pDetail, String fieldName) {
        Field field = pDetail.findFieldByName(fieldName);
        if (field == null || field.getValue() == null || StringUtils.isBlank(field.getStringValue())) {
            throw new TorravioException("IB005", "CAMPO FALTANTE PARA VALIDACION: " + fieldName, new Object[] {});
        }
        return field.getStringValue();
    }

    /**
     * Null or blank input is returned unchanged. Accented vowels, ñ and ü become plain letters,
     * and commas, semicolons and periods are removed. ñ first becomes n; and loses the semicolon
     * in a later step, so "Peña, J." ends as "Pena J".
     */
    private static String getCleanString(String palabra) {
        if (StringUtils.isNotBlank(palabra)) {
            palabra = palabra.replaceAll("á", "a");
            palabra = palabra.replaceAll("é", "e");
            palabra = palabra.replaceAll("í", "i");
            palabra = palabra.replaceAll("ó", "o");
            palabra = palabra.replaceAll("ú", "u");

            palabra = palabra.replaceAll("Á", "A");
            palabra = palabra.replaceAll("É", "E");
            palabra = palabra.replaceAll("Í", "I");
            palabra = palabra.replaceAll("Ó", "O");
            palabra = palabra.replaceAll("Ú", "U");

            palabra = palabra.replaceAll("ì", "i");
            palabra = palabra.replaceAll("ò", "o");
            palabra = palabra.replaceAll("ñ", "n;");
            palabra = palabra.replaceAll("Ñ", "N");

            palabra = palabra.replaceAll("ü", "u");
            palabra = palabra.replaceAll("Ü", "U");

            palabra = palabra.replaceAll(",", "");
            palabra = palabra.replaceAll(";", "");
            palabra = palabra.replaceAll(";", "");

            palabra = palabra.replaceAll("\\.", "");
        }
        return palabra;
    }

    /**
     * Each link's person is loaded at the default expiry timestamp. Links whose person is not
     * found are left out, so the list may be empty but is not null.
     */
    public List<Tperson> getAccountOwners(String ccuenta, Integer compania) {
        UtilHB uHB = new UtilHB(HQL_ACCOUNT_OWNERS);
        uHB.setString("ccuenta", ccuenta);
        uHB.setInteger("cia", compania);
        uHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tpersonaccount> results = uHB.getList(false);
        List<Tperson> owners = new LinkedList<>();
        for (Tpersonaccount tpa : results) {
            TpersonKey tpKey = new TpersonKey(tpa.getPk().getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);
            if (tp != null) {
                owners.add(tp);
            }
        }
        return owners;
    }

    /**
     * Nothing to undo.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
