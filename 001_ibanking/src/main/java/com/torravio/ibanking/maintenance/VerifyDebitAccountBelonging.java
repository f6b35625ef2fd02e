/*
 * Checks that the debit account in CCUENTA_DEBITO exists for the company as a record at the
 * default expiry timestamp, and that its client person equals CPERSONA. A failed check throws a
 * TorravioException; on success the detail is returned unchanged.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Valida si una cuenta debito proporcionada realmente pertenece al usuario.
 *
 */
public class VerifyDebitAccountBelonging extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        String account = (String) detail.findFieldByNameCreate("CCUENTA_DEBITO").getValue();
        // CPERSONA must hold an Integer, since it is cast directly. The checks run in this order:
        // missing account, unknown account, missing person, different owner. A missing person is
        // therefore reported only after the account lookup succeeds.
        Integer cperson = (Integer) detail.findFieldByNameCreate("CPERSONA").getValue();
        if (account == null) {
            throw new TorravioException("HB01", "SIN CUENTA DEBITO PARA VALIDACION", new Object[] {});
        }
        TaccountKey key = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), detail.getCompany());
        Taccount taccount = Helper.getSession().get(Taccount.class, key);
        if (taccount == null) {
            throw new TorravioException("HB013", "LA CUENTA {0} NO EXISTE", new Object[] { account });
        }
        if (cperson != null) {
            if (!cperson.equals(taccount.getCpersona_cliente())) {
                throw new TorravioException("HB015", "LA CUENTA {0} NO PERTENECE AL USUARIO {1}", new Object[] { account, detail.getUser() });
            }
        } else {
            throw new TorravioException("HB014", "SIN CODIGO DE PERSONA PARA VALIDACION", new Object[] {});
        }

        return detail;
    }

    /**
     * Nothing to undo.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
