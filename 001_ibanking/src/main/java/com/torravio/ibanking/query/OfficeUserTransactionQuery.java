/*
 * Lists the online-banking transactions that one user may run under one role for a company and
 * customer, with the user's EMBOSS value, the account and the transaction description in the
 * requested language. execute delegates to obtenRoles, which reads the role, company, customer,
 * user and language from detail fields, binds them into a native query, and streams the rows into
 * the TROLTRANSACCIONESIBANKING table after clearing it. The customer field decides whether the
 * query runs at all.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Entrega las transacciones que se pueden realizar con un rol y usuario
 */
public class OfficeUserTransactionQuery extends QueryCommand {

    /**
     * String con la sentencia sql para obtener las transacciones que se pueden realizar
     * con un rol y usuario
     */
    private static final String SQL_USUARIO_TRX=" SELECT "+
												"    a.CUSUARIO, "+
												"    c.EMBOSS, "+
												"    a.CSUBSISTEMA, "+
												"    a.CTRANSACCION, "+
												"    a.VERSIONTRANSACCION, "+
												"    b.DESCRIPCION, "+ 
												"    a.CCUENTA, "+
												"    a.CROL "+
												" FROM "+
												"    TROLTRANSACCIONESIBANKING a, "+
												"    TSUBSISTEMATRANSACCIONES b, "+
												"    TUSUARIOSIBANKING c "+
												" WHERE "+
												"    a.FHASTA             = :fhasta "+
												"    and b.FHASTA             = :fhasta "+
												"    and c.FHASTA             = :fhasta "+
												"    and a.CROL               = :rol "+
												"    and a.CPERSONA_COMPANIA  = :compania "+
												"    and a.CPERSONA           = :persona "+
												"    and a.CUSUARIO           = :usuario "+
												"    and a.CSUBSISTEMA        = b.CSUBSISTEMA "+
												"    and a.CTRANSACCION       = b.CTRANSACCION "+
												"    and a.VERSIONTRANSACCION = b.VERSIONTRANSACCION "+
												"    and b.CIDIOMA            = :idioma "+
												"    and a.CUSUARIO           = c.CUSUARIO ";

	/**
	 * Funcion principal que ejecuta el Query para cargar las transacciones del rol para un usuario
	 * @param detail El objeto detail que contiene los datos del Command Query a ejecutar
	 */
    public Detail execute(Detail detail) throws Exception {

        // Any failure during binding or querying is rethrown as a TorravioException that keeps the
        // original cause.
        try {
			obtenRoles(detail);
		} catch (Exception e) {
			throw new TorravioException("<*>", "ERROR OBTENIENDO TRANSACCIONES POR USUARIO",e, new Object[0]);
		}

		return detail;
    }

    /**
     * Carga en la tabla TROLTRANSACCIONESIBANKING las transacciones del rol para el usuario consultado
     * @param detail El objeto detail que contiene los datos del Command Query a ejecutar
     * @return Un objeto Detail con todas las transacciones del rol para un usuario en especial
     * @throws Exception
     */
    public Detail obtenRoles(Detail detail) throws Exception {
	        
        // Each call creates its own query, so no state is shared between calls.
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_USUARIO_TRX);

        // The role and user to look up come from the CROL_CONSULTA and CUSUARIO_CONSULTA fields.
        String crol = (String) detail.findFieldByNameCreate("CROL_CONSULTA").getValue();
	    String compania = (String) detail.findFieldByNameCreate("COMPANIA").getValue();
	    String cperson = (String) detail.findFieldByNameCreate("CPERSONA").getValue();
	    String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO_CONSULTA").getValue();
	    String idioma = (String) detail.findFieldByNameCreate("CIDIOMA").getValue();
		// Upper-cased so that "es" is compared as "ES"; a missing language value makes this call
		// throw.
		idioma = idioma.toUpperCase();
		
	    // Parameters are bound and the query runs only when a customer value is present.
	    if (cperson != null) {
	        sql.setInteger("rol", BeanManager.convertObject(crol, Integer.class).intValue());
	        // The customer is parsed as a long value, so non-numeric text throws NumberFormatException;
	        // the user is bound as text, as its column holds it.
	        sql.setLong("persona", Long.parseLong(cperson));
	        sql.setInteger("compania", BeanManager.convertObject(compania, Integer.class).intValue());
	        sql.setString("usuario", cusuario);
	        sql.setString("idioma", idioma);
	        // One expiry date is bound to the FHASTA columns of all three joined tables.
	        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

	        ScrollableResults sr = sql.scroll();
	        Table table = detail.findTableByAlias("TROLTRANSACCIONESIBANKING");
			// The table is cleared after the query has run, so a failure while binding leaves its
			// earlier records untouched.
			table.clearRecords();

	        // Field names follow the SELECT column order, from CUSUARIO through CROL.
	        new ScrollToRecord(sr, table, new String[]  { "CUSUARIO", "EMBOSS", "CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION",
	                					"DESCRIPCION", "CCUENTA", "CROL"});
	        
	        return detail;
	    } else {
	        // Without a customer value, an exception with empty code and message is thrown, and
	        // execute wraps it.
	        throw new TorravioException("", "", new Object[0]);
	    }
	        
	}
	    
}
