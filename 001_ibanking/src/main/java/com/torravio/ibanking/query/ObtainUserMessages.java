/*
 * Fills the TUSUARIOSMENSAJESIBANKING table with the current messages of one person and user
 * within a date range. It runs only when CONSULTA has a value. CDESDE and CHASTA arrive as
 * day/month/year text and are reordered to year-month-day before conversion to timestamps. The
 * query is bound to the detail's user, company and CPERSONA and scrolled into the table's three
 * columns.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Timestamp;

import org.hibernate.ScrollableResults;

public class ObtainUserMessages extends QueryCommand {

    private final String HQL_MESSAGES = "SELECT " +
                                            "tm.pk.smensaje, " +
                                            "tm.fdesde, " +
                                            "tm.textomensaje " +
                                        "FROM com.torravio.hb.persistence.safe.Tuseribankingmessage tm " +
                                        "WHERE " +
                                            "tm.pk.cpersona = :cpersona " +
                                            "AND tm.pk.cusuario = :cusuario " +
                                            "AND tm.pk.cpersona_compania = :cia " +
                                            "AND tm.pk.fhasta = :fhasta " +
                                            "AND tm.fdesde >= :fdesdeInicio " +
                                            "AND tm.fdesde <= :fdesdeFinal";

    @Override
    public Detail execute(Detail detail) throws Exception {
        
        String consulta = (String) detail.findFieldByNameCreate("CONSULTA").getValue();
        // When no query was asked for, the detail is returned untouched and no dates are parsed.
        if(consulta == null){
            return detail;
        }
        
        String fDesdeI = (String) detail.findFieldByNameCreate("CDESDE").getValue();
        // Splitting "dd/mm/yyyy" on '/' gives [day, month, year]; joining indexes 2, 1 and 0 with
        // '-' yields "yyyy-mm-dd". Text with fewer than three parts would fail here.
        String[] inicio = fDesdeI.split("/");
        String fInicio = inicio[2] + "-" + inicio[1] + "-" + inicio[0];
        
        String fDesdeF = (String) detail.findFieldByNameCreate("CHASTA").getValue();
        String[] fin = fDesdeF.split("/");
        String fFin = fin[2] + "-" + fin[1] + "-" + fin[0];        
        
        // Both bounds are inclusive in the query, so messages dated exactly at either bound are
        // returned.
        Timestamp fDesdeInicio = BeanManager.convertObject(fInicio, Timestamp.class);
        Timestamp fDesdeFinal = BeanManager.convertObject(fFin, Timestamp.class);               

        UtilHB utilHB = new UtilHB(HQL_MESSAGES);

        utilHB.setInteger("cpersona", BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(), Integer.class));
        utilHB.setString("cusuario", detail.getUser());
        utilHB.setInteger("cia",detail.getCompany());
        // Restricts the query to the current version of each message row.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setTimestamp("fdesdeInicio", fDesdeInicio);
        utilHB.setTimestamp("fdesdeFinal", fDesdeFinal);

        // The query runs even when the target table is absent.
        ScrollableResults sr = utilHB.getScroll();
        
        Table table = detail.findTableByName("TUSUARIOSMENSAJESIBANKING");
        if(table != null){
        	String[] columns = {"SMENSAJE","FDESDE","TEXTOMENSAJE"};
        	// Rows are copied from the scroll into the table in the column order listed, which
        	// must match the select list in HQL_MESSAGES.
        	new ScrollToRecord(sr,table,columns);
        }
        
        return detail;
    }
    
}
