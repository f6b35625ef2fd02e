/*
 * Prepares a new office-banking user before it is stored. The normal path first checks that the
 * user code is not already mapped for the company. It then gives several user tables an internal
 * id made of "OBA" plus the next SMAPEOUSUARIOS value, assigns the next numeric company user code,
 * encrypts the password and reorders the tables. The "Join" process type goes through
 * copyUserSequences instead, which writes the id to the fields listed in the command parameter.
 * When ONLY_ENCRYPT_PASSWORD is "1", only the password is encrypted. Reversal changes nothing.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.Tusermapping;
import com.torravio.ibanking.query.OfficeBankingUtil;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ValidateNewUser extends MaintenanceCommand {

    /**
     * Yields one above the highest company user code, or 1 when the table is empty; for example, a
     * highest code of 41 gives 42.
     */
    private static final String HQL_USERCODE = "SELECT COALESCE(MAX(o.ccodigousuario),0)+1 FROM com.torravio.hb.persistence.safe.Tusercompanyid o";

    private static final String HQL_USER = " FROM com.torravio.hb.persistence.uci.Tusermapping o WHERE o.pk.codigousuario=:user and o.pk.codigocaja=:idempresa and o.pk.fhasta=:fhasta";

    private static final String TMAPEOUSUARIOS = "TMAPEOUSUARIOS";

    private static final String CUSUARIO = "CUSUARIO";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        // Every process type other than "Join" calls compareTo on ONLY_ENCRYPT_PASSWORD, so that
        // field must hold a value.
        if ("Join".equals(detail.getProcessType())) {
            return copyUserSequences(detail);
        }

        String val = (String) detail.findFieldByNameCreate("ONLY_ENCRYPT_PASSWORD").getValue();

        if (val.compareTo("1")!=0){
            // Each table below is read through its first record, so every one of these tables must
            // be present with at least one record.
            String codigoUsuario = (String) detail.findTableByName(TMAPEOUSUARIOS).getRecords().iterator().next().findFieldByName("CODIGOUSUARIO").getValue();

            String idempresa = (String) detail.findTableByName(TMAPEOUSUARIOS).getRecords().iterator().next().findFieldByName("CODIGOCAJA").getValue();

            if (validateUser(codigoUsuario, idempresa)) {
                throw new TorravioException("IBK002", "USUARIO {0} YA EXISTE", new Object[] { codigoUsuario });
            }
            detail.findFieldByNameCreate("CUSER").setValue(codigoUsuario);

            String cusuario_real = "OBA" + Helper.nextValue("SMAPEOUSUARIOS").toString();

            detail.findTableByName(TMAPEOUSUARIOS).getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            detail.findTableByName(TMAPEOUSUARIOS).getRecords().iterator().next().findFieldByNameCreate("CTIPOBANCA").setValue("2");

            detail.findTableByName("TUSUARIOSID").getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            detail.findTableByName("TUSUARIOS").getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            detail.findTableByName("TUSUARIOPASSWORD").getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            detail.findTableByName("TCOMPANIAUSUARIOSID").getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            detail.findTableByName("TCOMPANIAUSUARIOS").getRecords().iterator().next().findFieldByName(CUSUARIO).setValue(cusuario_real);

            Integer userCode = getUserCode();

            detail.findTableByName("TCOMPANIAUSUARIOSID").getRecords().iterator().next().findFieldByName("CCODIGOUSUARIO").setValue(userCode);

            detail.findTableByName("TCOMPANIAUSUARIOS").getRecords().iterator().next().findFieldByName("CCODIGOUSUARIO").setValue(userCode);

            detail = encryptPassword(detail);

            detail = reorderTables(detail);
        }else{
            detail = encryptPassword(detail);

        }
        return detail;
    }

    /**
     * Unlike the normal path, this reads record 0 through getRecordFieldValue, which throws HB001
     * when the code or company is missing. It skips the id or code step when TMAPEOUSUARIOS or
     * TCOMPANIAUSUARIOS is absent or empty.
     */
    private Detail copyUserSequences(Detail pDetail) throws Exception {
        Table tMapeoUsuarios = pDetail.findTableByName(TMAPEOUSUARIOS);
        if (tMapeoUsuarios != null && tMapeoUsuarios.getRecordCount() > 0) {
            String codigoUsuario = getRecordFieldValue(tMapeoUsuarios.findRecordByNumber(0), "CODIGOUSUARIO");
            String codigoCaja = getRecordFieldValue(tMapeoUsuarios.findRecordByNumber(0), "CODIGOCAJA");
            if (validateUser(codigoUsuario, codigoCaja)) {
                throw new TorravioException("IBK002", "USUARIO {0} YA EXISTE", new Object[] { codigoUsuario });
            }
            String cusuario = "OBA" + Helper.nextValue("SMAPEOUSUARIOS").toString();
            processRecordValues(pDetail, cusuario);
        }
        Table tCompaniaUsuarios = pDetail.findTableByName("TCOMPANIAUSUARIOS");
        if (tCompaniaUsuarios != null && tCompaniaUsuarios.getRecordCount() > 0) {
            Integer userCode = getUserCode();
            tCompaniaUsuarios.findRecordByNumber(0).findFieldByNameCreate("CCODIGOUSUARIO").setValue(userCode);
        }
        return pDetail;
    }

    /**
     * The command parameter is a comma list of alias.field pairs, such as "A.CUSUARIO,B.CUSUARIO".
     * The id goes into that field on every record of each table found by alias, aliases that are
     * not found are skipped, and USUARIO_SISTEMA receives the id even when the parameter is blank.
     */
    private void processRecordValues(Detail pDetail, String cusuario) {
        String parameter = getParameter();
        if (StringUtils.isNotBlank(parameter)) {
            String[] fieldsToApply = parameter.trim().split(",");
            for (String fieldToApply : fieldsToApply) {
                String[] tableField = fieldToApply.split("\\.");
                Table table = pDetail.findTableByAlias(tableField[0]);
                if (table != null) {
                    for (Record record : table.getRecords()) {
                        record.findFieldByNameCreate(tableField[1]).setValue(cusuario);
                    }
                }
            }
        }
        pDetail.findFieldByNameCreate("USUARIO_SISTEMA").setValue(cusuario);
    }

    private String getRecordFieldValue(Record record, String fieldName) {
        Field field = record.findFieldByName(fieldName);
        if (field != null && field.getValue() != null) {
            return field.getStringValue();
        }
        throw new TorravioException("HB001", "CAMPO NO ENCONTRADO {0}", new Object[] { fieldName });
    }

    /*
     * Deja la clave real en el campo "PASS" y la clave cifrada en PASSWORD.
     */
    private Detail encryptPassword(Detail detail) throws Exception {
        // Reads and writes only the first record of TUSUARIOPASSWORD. getRealPassword is given the
        // PASSWORD value as it stands before this method runs.
        String password = (String) detail.findTableByName("TUSUARIOPASSWORD").getRecords().iterator().next().findFieldByName("PASSWORD").getValue();

        detail.findFieldByNameCreate("PASS").setValue(OfficeBankingUtil.getRealPassword(password));

        Decrypt decrypt = new Decrypt();
        detail.findTableByName("TUSUARIOPASSWORD").getRecords().iterator().next().findFieldByName("PASSWORD").setValue(decrypt.encrypt(OfficeBankingUtil.getRealPassword(password)));
        return detail;
    }

    private Integer getUserCode() throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_USERCODE);
        return (Integer) utilHB.getObject();
    }

    /**
     * Returns true only when a mapping exists with this code and company whose fhasta equals the
     * default expiry timestamp.
     */
    private boolean validateUser(String user, String idempresa) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_USER);
        utilHB.setString("user", user);
        utilHB.setString("idempresa", idempresa);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tusermapping tuser = (Tusermapping) utilHB.getObject();
        if (tuser != null) {
            return true;
        }
        return false;
    }

    /**
     * Each table's new position comes from a detail field named after that table. The list is
     * first filled with the first table as placeholders, so set can write to any index. For
     * example, fields TUSUARIOS=0 and TUSUARIOSID=1 put TUSUARIOS first. Positions must lie
     * between 0 and the table count minus one, or set throws IndexOutOfBoundsException. A position
     * given twice leaves a placeholder in some slot.
     */
    private Detail reorderTables(Detail detail) throws Exception {
        List<Table> tables = new ArrayList<Table>(detail.getTablesCount());
        for (int i = 0; i < detail.getTablesCount(); i++) {
            tables.add(detail.getTables().iterator().next());
        }

        for (Table t : detail.getTables()) {
            tables.set(detail.findFieldByName(t.getName()).getIntegerValue(), t);
        }

        detail.removeTables();
        for (Table u : tables) {
            detail.addTable(u);
        }

        return detail;
    }

    /**
     * Nothing is undone; the detail is returned as received.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
