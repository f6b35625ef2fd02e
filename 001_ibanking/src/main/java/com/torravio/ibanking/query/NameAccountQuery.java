/*
 * Looks up the destination account given in CUENTA_DESTINO with a native SQL query limited to the
 * current account version. It writes the account name and currency back into the detail as
 * TITULAR_DESTINO and CMONEDA, or fails with error P012 when no such account exists.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class NameAccountQuery extends QueryCommand{
    private static String sqldatoscuenta = " select nombrecuenta, cmoneda from tcuenta where ccuenta = :ccuenta and fhasta = :expiredate ";

    public Detail execute(Detail detail) throws Exception {
        return getDatosCuenta(detail);
    }

    public  Detail getDatosCuenta(Detail detail) throws Exception {
        // The cast assumes CUENTA_DESTINO exists and holds a String.
        String ccuenta = (String) detail.findFieldByName("CUENTA_DESTINO").getValue();
        
        Session s = Helper.getSession();
        
        SQLQuery sql = s.createSQLQuery(sqldatoscuenta);
        sql.setString("ccuenta", ccuenta);
        sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
        
        ScrollableResults sr = sql.scroll();
        sr.beforeFirst();
        
        // Only the first row is read; column 0 is the account name and column 1 the currency, in
        // the order of the select list.
        if(sr.next()){
        	detail.findFieldByNameCreate("TITULAR_DESTINO").setValue(sr.get(0));
        	detail.findFieldByNameCreate("CMONEDA").setValue(sr.get(1));
            sr.close();
            
        } else {
        	// The scroll is closed on both paths before returning or throwing.
        	sr.close();
        	throw  new TorravioException("P012","LA CUENTA INGRESADA {0} NO EXISTE",new Object[] {ccuenta});
        }
        
    	return detail;
    }

}
