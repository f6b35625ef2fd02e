/*
 * Rejects an amount larger than an account's available balance. It builds a TCUENTA query table
 * with the account and company, plus an empty E-SALDOS table for results. It runs
 * ObtainAccountsBalances on the Detail, then compares MONTO with each SDISPONIBLE returned.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.ObtainAccountsBalances;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class ValidateAvailableFunds extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        String account = getFieldValue(pDetail, "CCUENTA");
        
        // Integer.valueOf throws NumberFormatException when the company value is not numeric.
        Integer company =
            Integer.valueOf(getFieldValue(pDetail, "CPERSONA_COMPANIA"));
        
        // Parsed through Double, so "100.10" becomes 100.1; BigDecimal.valueOf uses the double's
        // canonical string.
        BigDecimal ammount = 
            BigDecimal.valueOf(Double.valueOf(getFieldValue(pDetail, "MONTO")));
        
        Table table = 
            new Table("TCUENTA", "TCUENTA");

        table.setSpecial(true);
        table.setReadonly(true);
        // The record index is the current record count, 0 for this new table.
        Record record = new Record(table.getRecordCount());
        Field fAccount = 
            new Field(table.getAlias(), "CCUENTA", account);
        Field fCompany = 
            new Field(table.getAlias(), "CPERSONA_COMPANIA", company);
        
        record.addField(fAccount);
        record.addField(fCompany);
        table.addRecord(record);
        pDetail.addTable(table);
        
        pDetail.addTable(new Table("E-SALDOS", "E-SALDOS"));
        
        ObtainAccountsBalances oab = new ObtainAccountsBalances();
        
        pDetail = oab.execute(pDetail);
        
        Table balanceTable = pDetail.findTableByAlias("E-SALDOS");
        
        // Every record with a non-blank SDISPONIBLE is checked. An amount of 150 against 100
        // compares as greater and throws DVI004, while an equal amount passes. Records without a
        // balance are skipped, so no balances means no rejection.
        for (Record bRecord : balanceTable.getRecords()) {
            
            Field fAvailable = bRecord.findFieldByName("SDISPONIBLE");
            if(fAvailable!= null && fAvailable.getValue() != null && 
                    StringUtils.isNotBlank(fAvailable.getStringValue())) {
                BigDecimal bAvailable = fAvailable.getBigDecimalValue();
                if(ammount.compareTo(bAvailable) > 0) {
                    throw new TorravioException("DVI004", 
                            "LA CUENTA {0} NO TIENE FONDOS DISPONIBLES", 
                            new Object[] {account});
                }
            }
        }

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Returns a non-blank string value; a missing, null or blank field throws VAL001 naming the
     * field.
     */
    private String getFieldValue(Detail pDetail, String fieldName) {
        Field field = pDetail.findFieldByName(fieldName);
        if (field != null && field.getValue() != null && 
                !StringUtils.isBlank(field.getStringValue())) {
            return field.getStringValue();
        } else {
            throw new TorravioException("VAL001", "CAMPO DE CONTROL ["
                    + fieldName + "] NO ENCONTRADO O NO TIENE VALOR",
                    new Object[0]);
        } 
    }

}
