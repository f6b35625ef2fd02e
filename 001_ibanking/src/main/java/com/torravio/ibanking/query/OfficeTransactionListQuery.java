/*
 * Lists the transactions granted to one role within one company, limited to subsystem '18', with
 * each transaction's description in the requested language, and loads them into the TCOMPANIAROLES
 * table of the Detail. execute delegates to obtenRoles, which binds the role, company, language
 * and expiry date, then binds four LIKE patterns from the table's criteria and uses '%' for any
 * criterion whose value is null. The scrolled rows replace the table's records in the order
 * CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, DESCRIPCION.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

@SuppressWarnings("unchecked")
public class OfficeTransactionListQuery extends QueryCommand {

    /**
     * The subsystem is fixed by a literal and is also matched against :subsistema, so a subsystem
     * pattern can only narrow the result, and a pattern that excludes '18' returns no rows.
     * Descriptions are joined on all three transaction key columns and also filtered by language
     * and FHASTA.
     */
    private static final String SQL_ROLES = " SELECT" +
    "     a.CSUBSISTEMA," +
    "     a.CTRANSACCION," +
    "     a.VERSIONTRANSACCION," +
    "     b.DESCRIPCION " +
    " FROM" +
    "     FIT.TCOMPANIAROLES a," +
    "     FIT.TSUBSISTEMATRANSACCIONES b " +
    
    " WHERE" +
    "     a.CROL                   = :rol" +
    "     and a.CPERSONA_COMPANIA  = :compania" +
    "     and a.CSUBSISTEMA        = '18'" +
    
    "     and a.CSUBSISTEMA        = b.CSUBSISTEMA" +
    "     and a.CTRANSACCION       = b.CTRANSACCION" +
    "     and a.VERSIONTRANSACCION = b.VERSIONTRANSACCION" +
    "     and b.CIDIOMA            = :idioma" +
    "     and b.FHASTA             = :fhasta" +
    
    "     and a.CSUBSISTEMA        like :subsistema" +
    "     and a.CTRANSACCION       like :transaccion" +
    "     and a.VERSIONTRANSACCION like :version" +
    "     and b.DESCRIPCION        like :descripcion ";

    public Detail execute(Detail detail) throws Exception {
        obtenRoles(detail);
        return detail;
    }

    /**
     * The TCOMPANIAROLES table must carry the CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION and
     * DESCRIPCION criteria, because getValue is called on each one directly. CIDIOMA must be
     * non-null because it is upper-cased, and CROL and COMPANIA must convert to integers.
     */
    public Detail obtenRoles(Detail detail) throws Exception {
        
        try {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ROLES);

        String crol = (String) detail.findFieldByNameCreate("CROL").getValue();
        String compania = (String) detail.findFieldByNameCreate("COMPANIA").getValue();
        String idioma = (String) detail.findFieldByNameCreate("CIDIOMA").getValue();
        idioma = idioma.toUpperCase();

        sql.setInteger("rol", BeanManager.convertObject(crol, Integer.class).intValue());

        sql.setInteger("compania", BeanManager.convertObject(compania, Integer.class).intValue());
        sql.setString("idioma", idioma);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

        Table table = detail.findTableByAlias("TCOMPANIAROLES");
        Criterion crSubsistema = table.findCriterionByName("CSUBSISTEMA");
        String csubsistema = (String) crSubsistema.getValue();
        if (csubsistema != null) {
            sql.setString("subsistema", csubsistema);
        } else {
            sql.setString("subsistema", "%");
        }

        Criterion crTransaccion = table.findCriterionByName("CTRANSACCION");
        String transaccion = (String) crTransaccion.getValue();
        // For example, a value of '1%' matches transaction codes that begin with 1, while a null
        // value binds '%' and matches any non-null code.
        if (transaccion != null) {
            sql.setString("transaccion", transaccion);
        } else {
            sql.setString("transaccion", "%");
        }
        
        Criterion crVersion = table.findCriterionByName("VERSIONTRANSACCION");
        String version = (String) crVersion.getValue();
        if (version != null) {
            sql.setString("version", version);
        } else {
            sql.setString("version", "%");
        }

        Criterion crDescripcion = table.findCriterionByName("DESCRIPCION");
        String descripcion = (String) crDescripcion.getValue();
        if (descripcion != null) {
            sql.setString("descripcion", descripcion);
        } else {
            sql.setString("descripcion", "%");
        }

        // The query runs before the old records are cleared, so a failed query leaves the previous
        // records in place; the catch below prints the exception and rethrows it unchanged.
        ScrollableResults sr = sql.scroll();
        table.clearRecords();
        new ScrollToRecord(sr, table, new String[] {"CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION", "DESCRIPCION"});
        return detail;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
