/*
 * Lists the subsystem 18 transactions linked to a role within a company, with their descriptions
 * in the requested language, and loads them into the request's TCOMPANIAROLES table. execute
 * delegates to obtenRoles, which creates a native query in the shared sql field and binds company,
 * language and expiry date from detail fields. It then calls the validate methods in a fixed order
 * to bind the role and four LIKE filters from that table's criteria, and finally streams the rows
 * into the same table.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Regresa todas las transacciones que tiene configuradas un usuario segun el rol seleccionado
 */
public class OfficeTransactionRolListQuery extends QueryCommand {

	/**
	 * String con la sentencia sql para obtener las transacciones de un rol
	 */
	private static final String SQL_ROLES=" SELECT "+
											"    a.CSUBSISTEMA, "+
								            "    a.CTRANSACCION, "+
								            "    a.VERSIONTRANSACCION, "+
								            "    b.DESCRIPCION "+							    
								            " FROM "+
								            "    TCOMPANIAROLES a, "+
								            "    TSUBSISTEMATRANSACCIONES b "+
								            " WHERE "+
								            "    a.CROL                   = :rol "+
								            "    and a.CPERSONA_COMPANIA  = :compania "+
								            "    and a.CSUBSISTEMA        = '18' "+
								            "    and a.CSUBSISTEMA        = b.CSUBSISTEMA "+
								            "    and a.CTRANSACCION       = b.CTRANSACCION "+
								            "    and a.VERSIONTRANSACCION = b.VERSIONTRANSACCION "+
								            "    and b.CIDIOMA            = :idioma "+
								            "    and b.FHASTA             = :fhasta "+
								            "    and a.CSUBSISTEMA        like :subsistema "+
								            "    and a.CTRANSACCION       like :transaccion "+
								            "    and a.VERSIONTRANSACCION like :version "+
								            "    and b.DESCRIPCION        like :descripcion ";

	/**
	 * Query for the current call, created in obtenRoles and bound by every validate method, so it
	 * is per-call state on the instance; calling a validate method before obtenRoles dereferences
	 * null.
	 */
	private SQLQuery sql;
	
	/**
	 * Metodo que se va ejecutar cuando el se llamado al Command Query
	 * @param detail El objeto Detail que viene del processor de consultas
	 * @return Un objeto Detail con todas las transacciones de un rol para un usuario
	 * @throws Exception Cuando ocurre un error en la ejecucion del Query
	 */
	public Detail execute(Detail detail) throws Exception {
		
		// Any failure while binding or querying, such as a non-numeric company or a null language,
		// is rethrown as a TorravioException that keeps the original cause.
		try {
			obtenRoles(detail);
		} catch (Exception e) {
			throw new TorravioException("<*>", "ERROR OBTENIENDO TRANSACCIONES POR ROL", e, new Object[0]);
		}

		// The same detail is returned; the result rows are in its TCOMPANIAROLES table.
		return detail;
	
	}

	/**
	 * Se obtiene y valida el criterio por rol y se pone en el query
	 * @param table Tabla de donde viene los criterios
	 * @throws Exception Cuando el valor del criterio no se puede poner en el query
	 */
	public void validateRol(Table table) throws Exception {

		Criterion crRol = table.findCriterionByName("CROL");
		if (crRol != null) {
			
			//Se retorna el rol que se paso como criterio
			String rol = (String)crRol.getValue();
			
			// The role text is converted to Integer through BeanManager, so a criterion value of
			// "5" binds role 5.
			if (rol != null) {
				sql.setInteger("rol",BeanManager.convertObject(rol, Integer.class).intValue());
			} else {
				// A criterion with a null value binds role 0 rather than leaving the parameter
				// unbound, which the query needs before it can run.
				sql.setInteger("rol",0);
			}

		} else {
			// With no CROL criterion at all, role 0 is bound as well.
			sql.setInteger("rol",0);
		}
				
	}

    /**
	 * Se obtiene y valida el criterio por CSUBSISTEMA y se pone en el query
	 * @param table Tabla de donde viene los criterios
	 * @throws Exception Cuando el valor del criterio no se puede poner en el query
	 */
    public void validateCSubsistema(Table table) throws Exception {
    	
		Criterion crSubsistema = table.findCriterionByName("CSUBSISTEMA");
		if (crSubsistema != null) {

			//Se retorna el subsitema que se pasa como criterio
			String csubsistema = (String)crSubsistema.getValue();
			// The text is used as a LIKE pattern as given, so the caller supplies any wildcards;
			// because the query also fixes CSUBSISTEMA to '18', a pattern such as '0%' returns no
			// rows.
			if (csubsistema != null) {
			   sql.setString("subsistema",csubsistema);
			} else {
			   // A null value binds '%', so the filter accepts any non-null subsystem; the same
			   // default is used for transaction, version and description.
			   sql.setString("subsistema","%");
			}

		} else {
			sql.setString("subsistema","%");
		}
		
    }

    /**
	 * Se obtiene y valida el criterio por transaccion y se pone en el query
	 * @param table Tabla de donde viene los criterios
	 * @throws Exception Cuando el valor del criterio no se puede poner en el query
	 */
    public void validateCtransaccion(Table table) throws Exception { 

		Criterion crTransaccion = table.findCriterionByName("CTRANSACCION");
		if (crTransaccion != null) {

			//Se obtiene la transaccion por la cual se filtrara
			String transaccion = (String)crTransaccion.getValue();
			if (transaccion != null) {
			   // A pattern such as '1%' keeps only transaction codes starting with 1.
			   sql.setString("transaccion",transaccion);
			} else {
			   sql.setString("transaccion","%");
			}

		} else {
			sql.setString("transaccion","%");
		}
	
    }

    /**
	 * Se obtiene y valida el criterio por version de transaccion y se pone en el query
	 * @param table Tabla de donde viene los criterios
	 * @throws Exception Cuando el valor del criterio no se puede poner en el query
	 */
    public void validateVersion(Table table) throws Exception {
    	
		Criterion crVersion = table.findCriterionByName("VERSIONTRANSACCION");
		if (crVersion != null) {

			//Se obtiene la version de transaccion por la cual se filtrara
			String version = (String)crVersion.getValue();
			if (version != null) {
			   // The version is compared as text with LIKE, so an exact value or a wildcard
			   // pattern both work here.
			   sql.setString("version",version);
			} else {
			   sql.setString("version","%");
			}

		} else {
			sql.setString("version","%");
		}
		
	}

    /**
	 * Se obtiene y valida el criterio por descripcion y se pone en el query
	 * @param table Tabla de donde viene los criterios
	 * @throws Exception Cuando el valor del criterio no se puede poner en el query
	 */
    public void validateDescripcion(Table table) throws Exception {

		Criterion crDescripcion = table.findCriterionByName("DESCRIPCION");
		if (crDescripcion != null) {

			//Se obtiene la descripcion de la transaccion por la cual se filtrara
			String descripcion = (String)crDescripcion.getValue();
			if (descripcion != null) {
			   // Description matching is case-sensitive or not as the database's LIKE decides; the
			   // text is not changed before binding.
			   sql.setString("descripcion",descripcion);
			} else {
			   sql.setString("descripcion","%");
			}

		} else {
			sql.setString("descripcion","%");
		}
    }

	/**
	 * Funcion principal que ejecuta el query
	 * @param detail El objeto Detail que vine desde capas superiores
	 * @return Un objeto Detail con las transacciones
	 * @throws Exception Cuando ocurre un error en la ejecucion del query 
	 */
	public Detail obtenRoles(Detail detail) throws Exception {

		//Se inicializa el query
		sql = Helper.getSession().createSQLQuery(SQL_ROLES);

		//Se obtienen los criterios clave
		String compania = (String) detail.findFieldByNameCreate("COMPANIA").getValue();
		String idioma = (String) detail.findFieldByNameCreate("CIDIOMA").getValue();
		// The language is upper-cased before binding, so a value of "es" is compared as "ES"; a
		// missing CIDIOMA field value makes this call throw.
		idioma = idioma.toUpperCase();
		
		// The company arrives as text and is converted to Integer, so "2" binds 2.
		sql.setInteger("compania",BeanManager.convertObject(compania, Integer.class).intValue());
		sql.setString("idioma",idioma);
		// Only description rows whose FHASTA equals the default expiry date take part in the join.
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

		// The same table supplies the filter criteria and later receives the result rows.
		Table table = detail.findTableByAlias("TCOMPANIAROLES");
	
		// Se pone los parametros al SQL
		validateRol(table);
		validateCSubsistema(table);
		validateCtransaccion(table);
		validateVersion(table);
		validateDescripcion(table);

		// All parameters must be bound before scroll runs the query; an unbound name makes it
		// fail.
		ScrollableResults sr = sql.scroll();
	
		// Earlier records are removed only after the query has run, so a failure before this point
		// leaves the table's previous records in place.
		table.clearRecords();
		
		// Field names are listed in the order of the SELECT columns, which is how each column is
		// placed into a record field.
		new ScrollToRecord(sr, table, new String[] 
		     	{  "CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION", "DESCRIPCION" }); 

		return detail;
		
	}
	
}
