/*
 * Lists the transactions assigned through roles to one person's office-banking users and appends
 * them to the request. `execute` hands the `Detail` to `process`, which binds the company, the
 * person from the `CPERSONA` field and the default expiry timestamp into one native SQL query.
 * `process` then passes each result row to `processByUser`, which maps the row's ten columns by
 * position into named fields of a new record in the `TUSUARIOS` table. The same `Detail` is
 * returned with these records added.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Query para obtener la lista de transacciones asignadas por rol a los usuarios
 */
public class OfficeBankingTransactions extends QueryCommand {
    /**
     * Both `cusuario` (the mapped user code) and `cusuariosistema` come from the same
     * `tmapeousuarios` lookup, so the outer filter keeps only assignments whose user has a mapping
     * for that company at `expDate`. Results are sorted by mapped user code. The select order here
     * fixes the indexes 0 to 9 that `processByUser` reads, so the two must change together.
     */
    private static final String SQL_USERS = "select cusuario,es,en,ccuenta,crol,cpersona_compania," + "\n"
            + "csubsistema,ctransaccion,versiontransaccion,cusuariosistema" + "\n"
            + "from (" + "\n"
            + "select" + "\n"
            + " (select a.codigousuario from tmapeousuarios a where a.cusuario=x.cusuario and" + "\n"
            + " a.cpersona_empresa=x.cpersona and a.fhasta=:expDate) cusuario," + "\n"
            + " (select b.descripcion from tsubsistematransacciones b where b.csubsistema=x.csubsistema and" + "\n"
            + "  b.ctransaccion=x.ctransaccion and" + "\n"
            + " b.versiontransaccion=x.versiontransaccion and" + "\n"
            + " b.cidioma='ES' and b.fhasta=:expDate)es," + "\n"
            + " (select b.descripcion from tsubsistematransacciones b where b.csubsistema=x.csubsistema and" + "\n"
            + "  b.ctransaccion=x.ctransaccion and" + "\n"
            + " b.versiontransaccion=x.versiontransaccion and" + "\n"
            + " b.cidioma='EN' and b.fhasta=:expDate)en," + "\n"
            + " x.ccuenta,x.crol,x.cpersona_compania,x.csubsistema,x.ctransaccion,x.versiontransaccion," + "\n"
            + " (select a.cusuario from tmapeousuarios a where a.cusuario=x.cusuario and" + "\n"
            + " a.cpersona_empresa=x.cpersona and a.fhasta=:expDate) cusuariosistema" + "\n"
            + " from troltransaccionesibanking x where" + "\n"
            + " x.cpersona_compania=:comp and" + "\n"
            + " x.cpersona=:cperson and" + "\n"
            + " x.fhasta=:expDate" + "\n"
            + " ) prin where" + "\n"
            + " cusuario is not null and" + "\n"
            + " cusuariosistema is not null order by cusuario";

    /**
     * The result is the same `Detail` instance that was passed in, with rows appended to its
     * `TUSUARIOS` table rather than a new object.
     */
    public Detail execute(Detail pDetail) throws Exception {
        try {
          process(pDetail);
          return pDetail;
        } catch (Exception e) {
          throw e;
        }
    }
        
        private void process(Detail pDetail) throws Exception {
            SQLQuery sql = Helper.createSQLQuery(SQL_USERS);
            sql.setInteger("comp", pDetail.getCompany().intValue());
            // The `CPERSONA` value is read through `toString` and `Integer.valueOf`, so a value
            // that is not a decimal integer text raises `NumberFormatException` before the query
            // runs.
            sql.setInteger("cperson", Integer.valueOf(pDetail.findFieldByNameCreate("CPERSONA").getValue().toString()).intValue());
            // One timestamp fills all four `:expDate` placeholders, so the assignment, the user
            // mappings and both descriptions must all carry that same `fhasta` value.
            sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
            // Each element holds the ten selected columns in select order.
            List<Object[]> list = sql.list();
            for (Object[] objects: list) {
                processByUser(pDetail, objects);
            }
        }

        private void processByUser(Detail pDetail, Object[] pObjects) throws Exception {
            Table table = pDetail.findTableByName("TUSUARIOS");
            Record record = new Record();
            Field userField = new Field("CUSUARIO", BeanManager.convertObject(pObjects[0], String.class));
            record.addField(userField);
            String es = BeanManager.convertObject(pObjects[1], String.class),
                   en = BeanManager.convertObject(pObjects[2], String.class);
            // A missing description becomes a single space, so a row with only an English text
            // gives `TRANSACCION` as `"  / Transfer"` instead of containing `"null"`.
            if (es==null)
                es = " ";
            if (en==null)
                en = " ";
            Field transactionField = new Field("TRANSACCION", es + " / " + en);
            record.addField(transactionField);
            Field accountField = new Field("CCUENTA", BeanManager.convertObject(pObjects[3], String.class));
            record.addField(accountField);
            // Only role and company are converted to `Integer`; every other column is stored as a
            // `String`.
            Field roleField = new Field("CROL", BeanManager.convertObject(pObjects[4], Integer.class));
            record.addField(roleField);
            Field companyField = new Field("CPERSONA_COMPANIA", BeanManager.convertObject(pObjects[5], Integer.class));
            record.addField(companyField);
            Field subsystemField = new Field("CSUBSISTEMA", BeanManager.convertObject(pObjects[6], String.class));
            record.addField(subsystemField);
            Field transactionCodeField = new Field("CTRANSACCION", BeanManager.convertObject(pObjects[7], String.class));
            record.addField(transactionCodeField);
            // The `versiontransaccion` column is exposed under the field name `VERSION`.
            Field versionField = new Field("VERSION", BeanManager.convertObject(pObjects[8], String.class));
            record.addField(versionField);
            Field systemUserField = new Field("CUSUARIOSISTEMA", BeanManager.convertObject(pObjects[9], String.class));
            record.addField(systemUserField);
            table.addRecord(record);
        }
}
