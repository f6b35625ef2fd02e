/*
 * Filters the TMOVIMIENTOS table of a Detail down to the movements that match one transfer type
 * and adds counterpart data to the kept rows. execute builds an empty copy of the table, then
 * loads each row's own movement and its paired movement by message number, sequence and partition.
 * manageResultRecord passes each pair to one processing branch, chosen by the transactionType
 * field. setTransactionType must fill that field before the loop runs. Each branch either adds the
 * record to the copy, sometimes after setting extra fields, or drops it. The copy then replaces
 * the original table in the Detail.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Dependence;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Join;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.query.QueryCommand;

import org.apache.commons.lang.StringUtils;

public class LastMovements extends QueryCommand {

    private static final String TRANSFER_OWN_ACCOUNTS = "TRANSFER_OWN_ACCOUNTS";
    private static final String TRANSFER_OTHER_ACCOUNTS_IN_BANK = "TRANSFER_OTHER_ACCOUNTS_IN_BANK";
    private static final String TRANSFER_OTHER_ACCOUNTS_OUT_BANK = "TRANSFER_OTHER_ACCOUNTS_OUT_BANK"; 

    private static final String HQL_OUT_BANK_TRANSFERS = "from com.torravio.hb.persistence.service.Tautorizertransferdraft tatd"
    + "  where tatd.pk.fhasta=:fhasta and tatd.cusuario=:cusuario and tatd.csubsistema='04' " 
    + " and tatd.ctransaccion in('3070','3071','3072','2280','2281','2282') " 
    + " and tatd.numeromensaje=:numeromensaje and tatd.ccuenta_debito=:ccuenta_debito " 
    + "order by tatd.fdesde desc " ;

    /**
     * Type shared by every record of one execute call; it is reset at the start of each call, so
     * the default here only applies before the first call.
     */
    private String transactionType = TRANSFER_OTHER_ACCOUNTS_IN_BANK;

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // Without a movements table there is nothing to filter, so the detail goes back unchanged.
        Table table = pDetail.findTableByName("TMOVIMIENTOS");
        if (table == null) {
            return pDetail;
        }

        // The copy starts with no records, so only records that a branch explicitly adds survive.
        Table resultTable = cloneTable(table);

        // Must run before the loop, because manageResultRecord reads the field it sets.
        setTransactionType(pDetail);
        
        // Process all records in the table now
        for (Record record : table.getRecords()) {
            // Records lacking the message number or partition cannot form a movement key and are
            // dropped silently.
            Field fNumeroMensaje = record.findFieldByName("NUMEROMENSAJE");
            if (fNumeroMensaje == null) {
                continue;
            }
            Field fFparticion = record.findFieldByName("PARTICION");
            if (fFparticion == null) {
                continue;
            }

            Field fSecuencia = record.findFieldByName("STRANSACCION");

            // Only sequences up to 2 are considered. A missing STRANSACCION also drops the record,
            // because the record is never added to the copy.
            if (fSecuencia !=null && fSecuencia.getIntegerValue().intValue() <= 2) {
                 String numeroMensaje = fNumeroMensaje.getStringValue();
                 String fparticion = fFparticion.getStringValue();
                 Integer secuencia = fSecuencia.getIntegerValue();
                 // Pairs the two legs of a transfer: sequence 1 looks up 2, and sequence 2 looks
                 // up 1. Any other value allowed here, such as 0, also looks up 1.
                 Integer secuenciaCredito = (secuencia.intValue() == 1 ? 2 : 1);

               // Obtain the movement of this record
                TmovementKey tmOrigKey = new TmovementKey(numeroMensaje, secuencia, fparticion);
                Tmovement tmOrig = (Tmovement) Helper.getBean(Tmovement.class, tmOrigKey);
                
                // Obtain the counterpart movement
                TmovementKey tmKey = new TmovementKey(numeroMensaje, secuenciaCredito, fparticion);
                Tmovement tm = (Tmovement) Helper.getBean(Tmovement.class, tmKey); 
                
                // tm is the counterpart leg and tmOrig is the leg this record was read from; the
                // argument order matters to every branch.
                manageResultRecord(record,tm,tmOrig,resultTable);               

            }
        }

        // Renumbers the kept records after dropped ones leave gaps.
        resultTable.reassignRecordNumbers();

        // Replace the original TMOVIMIENTOS table with the filtered one
        pDetail.removeTable(table.getAlias());
        pDetail.addTable(resultTable);

        return pDetail;
    }

    /**
     * Copies the table's name, alias, criteria, joins and dependencies but none of its records.
     */
    private Table cloneTable(Table table) {
        Table newTable = new Table(table.getName(), table.getAlias());
        for (Criterion criterion : table.getCriteria()) {
            newTable.addCriterion(criterion);
        }
        for (Join join : table.getJoins()) {
            newTable.addJoin(join);
        }
        for (Dependence dependence : table.getDependencies()) {
            newTable.addDependence(dependence);
        }

        return newTable;
    }

    private void manageResultRecord(Record record,Tmovement tm,Tmovement tmOrig,Table resultTable) {
        // A true result drops the record before any field on it is touched.
        if (this.checkMovements(tmOrig, tm)) return;  

        // Depending on the transfer type, we will see if we should add the record to the new table.
        record.findFieldByNameCreate("NUMEROPAPELETA").setValue(tm.getCcuenta());

        if(TRANSFER_OWN_ACCOUNTS.equals(this.transactionType)) {
            this.processTransferOwnAccounts(tm, tmOrig, resultTable, record);
        } else if(TRANSFER_OTHER_ACCOUNTS_OUT_BANK.equals(this.transactionType)) {
            this.processOtherAccountsOutBank(tmOrig, record, resultTable);
        } else if(TRANSFER_OTHER_ACCOUNTS_IN_BANK.equals(this.transactionType)) {
            this.processTransferOtherAccountInBank(tm, record, resultTable);
        } else {
            // An unrecognised type keeps every record that passed checkMovements, with no further
            // lookup.
            resultTable.addRecord(record);
        }   // END IF TRANSACTION TYPE
    }

    // Skips the record when a movement is missing or both movements use the same account
    private boolean checkMovements(Tmovement tmOrig,Tmovement tm){
        // A null account on either side counts as different accounts, so such a pair goes on to
        // the branches.
        if (tm == null || tmOrig == null) return true;
        if (tm.getCcuenta() == null) return false;
        if (tmOrig.getCcuenta() == null) return false;
        return tmOrig.getCcuenta().equals(tm.getCcuenta());
    }

    private void setTransactionType(Detail pDetail) {
        // A non-blank command parameter wins over the default, and a non-blank TRANSACTION_TYPE
        // field in the detail wins over both.
        this.transactionType = (StringUtils.isNotBlank(this.getParameter()) ? this.getParameter() : TRANSFER_OTHER_ACCOUNTS_IN_BANK);

        // If we have the field TRANSACTION TYPE we will use it over the parameter
        Field fTransactionType = pDetail.findFieldByName("TRANSACTION_TYPE");
        if (fTransactionType != null && StringUtils.isNotBlank(fTransactionType.getStringValue())) {
            this.transactionType = fTransactionType.getStringValue();
        } 
    }

    /**
     * Finds the current draft (fhasta at the default expiry) for subsystem '04' and a fixed set of
     * six transaction codes. The draft must share this movement's user, message number and debit
     * account; with newest fdesde first, getObject yields a single draft.
     */
    private Tautorizertransferdraft getOutBankTransfers(Tmovement tm) {
        UtilHB uHb = new UtilHB(
            HQL_OUT_BANK_TRANSFERS
        );

        uHb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        uHb.setString("cusuario", tm.getCusuario());
        uHb.setString("numeromensaje", tm.getPk().getNumeromensaje());
        uHb.setString("ccuenta_debito", tm.getCcuenta());

        return (Tautorizertransferdraft) uHb.getObject();
    }

    /**
     * Looks up the current version of both accounts, each under its movement's company. The record
     * is kept only when both accounts resolve to the same client.
     */
    private void processTransferOwnAccounts(Tmovement tm,Tmovement tmOrig,Table resultTable,Record record) {
        TaccountKey taKey = new TaccountKey(tm.getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                    tm.getCpersona_compania());
        Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
        TaccountKey taOrigKey = new TaccountKey(tmOrig.getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                    tmOrig.getCpersona_compania());
        Taccount taOrig = (Taccount) Helper.getBean(Taccount.class, taOrigKey);

        // The record will go to the result table if both accounts exists and both accounts belongs to the same person

        if (ta != null && taOrig != null) {
            if (ta.getCpersona_cliente().equals(taOrig.getCpersona_cliente())) {
                resultTable.addRecord(record);
            }
        }
    }

    /**
     * Uses the record's own leg, which is matched as the debit account of the draft.
     */
    private void processOtherAccountsOutBank(Tmovement tmOrig,Record record,Table resultTable) {

        // We need to obtain the Tautorizertransferdraft record
        Tautorizertransferdraft tatd = this.getOutBankTransfers(tmOrig);

        // Without a matching draft the record is dropped.
        if(tatd == null) {
            return;
        }
        
        // Change the NUMEROPAPELETA and CPERSONA_TRANSACCION
        // to get the info related to the destination transfer instead the 
        // info from the debit movement

        record.findFieldByNameCreate("NUMEROPAPELETA").setValue(tatd.getCuentabanconebeficiario());
        record.findFieldByNameCreate("CPERSONA_TRANSACCION").setValue(tatd.getCpersona_bancobeneficiario());
        
        resultTable.addRecord(record);
    }
    
    /**
     * tm is the counterpart leg passed in by manageResultRecord.
     */
    private void processTransferOtherAccountInBank(Tmovement tm,Record record,Table resultTable) {
        // To obtain the identification we need the account of the ENTERING MOVEMENT, which is in this case TM
        TaccountKey taKey = new TaccountKey(tm.getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                tm.getCpersona_compania());
        Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);

        // A missing account or an account with no client drops the record, since no beneficiary
        // can be found.
        if (ta == null || ta.getCpersona_cliente() == null) {
            return;
        }

        TpersonKey tpKey = new TpersonKey(ta.getCpersona_cliente(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);

        // The person must be the current version and must have an identification; the legal name
        // may still be null when written.
        if (tp == null || tp.getIdentificacion() == null) {
            return;
        }

        record.findFieldByNameCreate("IDENTIFICACIONBENEFICIARIO").setValue(tp.getIdentificacion());
        // Both beneficiary fields are created on the record if absent before it is added.
        record.findFieldByNameCreate("NOMBREBENEFICIARIO").setValue(tp.getNombrelegal());
        resultTable.addRecord(record);        
    }

}
