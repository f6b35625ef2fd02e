/*
 * Hands the check of the transactional password in the detail to TransactionalPasswordUtil and
 * returns the detail unchanged if that call does not throw; reversal does nothing.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.TransactionalPasswordUtil;

/**
 * Verifica la clave transaccional ingresada.
 *
 */
public class VerifyTransactionalPassword extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        TransactionalPasswordUtil.verifyTransactionalPassword(pDetail);
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
