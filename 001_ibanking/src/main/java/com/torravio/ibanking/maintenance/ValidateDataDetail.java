/*
 * Runs a batch's validator stored procedure as a background task. run calls validarDetalle, which
 * reads the person, user, batch, reference and currency from the Detail, gets the procedure call
 * text from getValidador, and executes that text with those five values inside a Hibernate
 * transaction. The Detail must be given with setDetail before the thread runs. Errors from the
 * lookup or the call are logged and rolled back, not passed on, and the thread then pauses ten
 * seconds.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.sql.CallableStatement;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class ValidateDataDetail implements  Runnable {

    private Detail detail=null;
    private int lote;
    private String strcpersona;
    private String referencia;
    private  int intcpersona;
    private static final Logger LOG = TorravioLogger.getLogger();


    /**
     * Only rows whose FHASTA equals the bound timestamp count. The subquery is compared with =, so
     * for a given user, person, batch and reference it must yield at most one planilla type, or
     * the database rejects the query.
     */
    private static final String SQL_VALIDADOR=" SELECT P.VALIDADOR " +
            "FROM TPLANILLA P " +

            " WHERE P.FHASTA =:fhasta " +

            " AND P.CTIPOPLANILLA = (SELECT TC.CTIPOPLANILLA " +
            "FROM TCASHMANAGEMENT TC " +

            " WHERE TC.CUSUARIO   =:cusuario " +

            " AND TC.CPERSONA     =:cpersona " +

            " AND TC.NUMEROLOTE   =:lote " +

            " AND TC.REFERENCIA   =:referencia) ";



    public int getIntcpersona() {
        return intcpersona;
    }

    public void setIntcpersona(int intcpersona) {
        this.intcpersona = intcpersona;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }


    @Override
    public void run() {
        // Exceptions from validarDetalle never reach here, because it catches its own. Only an
        // interrupt during the ten-second pause is logged.
        try {
            validarDetalle(detail);
            Thread.sleep(10000);
        }
        catch (InterruptedException e) {
            LOG.error(e.getMessage(),e);
        }
    }


    /**
     * Each field is fetched with findFieldByNameCreate and its value turned into text, so a field
     * without a value stops the method with an exception; the catch block logs it and rolls back.
     * CPERSONA and NUMEROLOTE must hold integer text, for example "105" for batch 105.
     */
    private void validarDetalle(Detail detail){
            Session session = HbSession.getInstance().getSession();
            try{
                Field f_persona=detail.findFieldByNameCreate("CPERSONA");
                String strcpersona=f_persona.getValue().toString();
                int intcpersona=(int) BeanManager.convertObject(strcpersona,Integer.class);

                String str_cusuario=detail.getUser();

                Field f_lote=detail.findFieldByNameCreate("NUMEROLOTE");
                String str_lote=f_lote.getValue().toString();
                int int_lote=(int) BeanManager.convertObject(str_lote,Integer.class);


                Field f_referencia=detail.findFieldByNameCreate("REFERENCIA");
                String str_referencia=f_referencia.getValue().toString();


                Field f_cmoneda=detail.findFieldByNameCreate("CMONEDA");
                String str_cmoneda=f_cmoneda.getValue().toString();

                CallableStatement cstmt = null;
                // The validator text is fetched before this method begins its own transaction.
                // getValidador opens and commits a separate transaction around the lookup.
                String procedure = getValidador(detail);

                Helper.setSession(session);

                session.beginTransaction();

                cstmt = Helper.getConnection().prepareCall(procedure);

                // The parameter positions must match the procedure text stored in TPLANILLA, in
                // this order: person, user, batch, reference, currency.
                cstmt.setInt(1, intcpersona);
                cstmt.setString(2,str_cusuario);
                cstmt.setInt(3, int_lote);
                cstmt.setString(4,str_referencia);
                cstmt.setString(5, str_cmoneda);
                cstmt.execute();
                cstmt.close();

                session.getTransaction().commit();
            }catch (Exception ex) {
                LOG.error(ex.getMessage(),ex);
                session.getTransaction().rollback();
            }
    }

    /**
     * Reads the same keys as validarDetalle and returns the first column of the first row,
     * trimmed, or null when no planilla matches.
     */
    private String getValidador(Detail detail) throws Exception {
        String validador=null;
        Field f_persona=detail.findFieldByNameCreate("CPERSONA");
        String strcpersona=f_persona.getValue().toString();
        int intcpersona=(int) BeanManager.convertObject(strcpersona,Integer.class);

        String str_cusuario=detail.getUser();

        Field f_lote=detail.findFieldByNameCreate("NUMEROLOTE");
        String str_lote=f_lote.getValue().toString();
        int int_lote=(int) BeanManager.convertObject(str_lote,Integer.class);


        Field f_referencia=detail.findFieldByNameCreate("REFERENCIA");
        String str_referencia=f_referencia.getValue().toString();

        Session session = HbSession.getInstance().getSession();

        session.beginTransaction();
        SQLQuery sql = session.createSQLQuery(SQL_VALIDADOR);

        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString("cusuario", str_cusuario);
        sql.setInteger("cpersona", intcpersona);
        sql.setInteger("lote", int_lote);
        sql.setString("referencia", str_referencia);

        ScrollableResults rSet = sql.scroll();

        if (rSet.next()) {
            Object[] array = rSet.get();
            if (array.length > 0) {

                 validador = array[0].toString().trim();
            }

        }
        rSet.close();

        session.getTransaction().commit();
        return validador;
    }

    public int getLote() {
        return lote;
    }

    public void setLote(int lote) {
        this.lote = lote;
    }

    public String getStrcpersona() {
        return strcpersona;
    }

    public void setStrcpersona(String strcpersona) {
        this.strcpersona = strcpersona;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }
}
