/*
 * Reads the person from the detail's CPERSONA field, runs one native SQL query through the
 * Hibernate session, and passes the scrollable result to ScrollToPage along with the detail's
 * TUSUARIOSIBANKING table. execute only delegates to obtenRoles and returns the same Detail it
 * received.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.processor.query.QueryCommand;
import com.torravio.security.util.UserStatus;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta los usuarios de banca en linea de una persona con su rol y estado,
 * excluyendo usuarios eliminados, bloqueados y el rol de administrador.
 */
public class ActiveUsers extends QueryCommand {
	
	/**
	 * Every joined table is filtered on FHASTA against the same :fhasta value, so only rows with
	 * the default expiry are used, and roles and statuses are filtered on :idioma as well.
	 */
	private static final String Sql_Roles =
			" SELECT a.EMBOSS, a.FDESDE, " +
			"c.DESCRIPCION, e.DESCRIPCION as ESTADO, a.CUSUARIO, b.CROL, a.NOMBRE,  a.CUSUARIO, a.NUMEROTARJETA  " +
			"FROM     TUSUARIOSIBANKING a," +
			"     TCOMPANIAUSUARIOS b," +
			"     TROLES c," +
			"     TUSUARIOS d," +
			"     TESTATUSUSUARIO e " +
			" WHERE     a.CPERSONA_COMPANIA     =:compania" +
			"     and a.CPERSONA          =:persona" +
			"     and a.FHASTA            =:fhasta" +
			"     and a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA" +
			"     and a.CUSUARIO          = b.CUSUARIO" +
			"     and b.CROL              = c.CROL" +
			"     and c.CIDIOMA           = :idioma" +
			"     and c.FHASTA            = :fhasta" +
			"    and a.CUSUARIO          = d.CUSUARIO" +
			"     and d.FHASTA            = :fhasta" +
			"    and d.CESTATUSUSUARIO   = e.CESTATUSUSUARIO" +
			"     and e.CIDIOMA           = :idioma" +
			"     and e.FHASTA            = :fhasta" +
			"     and e.CESTATUSUSUARIO  != :cestatususuario" +
			"     and e.CESTATUSUSUARIO  != :cestatususuarioBloqueado" +
			"     and b.FHASTA            = :fhasta" +
			"     and b.CROL             != :crol " +
			"\t order by a.EMBOSS";

    /**
     * execute con argumentos (detalle)
     * @param detail Detalle
     * @return Detalle
     * @throws Exception
     */
    public Detail execute(Detail detail) throws Exception {
    	
    	obtenRoles(detail);
        
        return detail;
    }

	/**
	 * Returns the Detail it was given.
	 */
	public Detail obtenRoles(Detail detail) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(Sql_Roles);
		String cperson = (String)detail.findFieldByNameCreate("CPERSONA").getValue();
		int compania = detail.getCompany();
		String idioma=detail.getLanguage();
		String statususuario = UserStatus.ELIMINADO.getValue();
		String statususuarioBloqueado = UserStatus.BLOQUEADO.getValue();
		int rol = OfficeRoleType.ADMIN.getRol();
		// A missing person stops the query before anything is bound or the table is cleared.
		if (cperson != null){
			sql.setInteger("persona", BeanManager.convertObject(cperson, Integer.class));
			sql.setInteger("compania", compania);
			sql.setString("idioma",idioma);
			// Hibernate binds a named parameter at every place it appears, so this one call sets
			// all five FHASTA conditions.
			sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
			sql.setString("cestatususuario",statususuario);
			sql.setString("cestatususuarioBloqueado",statususuarioBloqueado);
			sql.setInteger("crol",rol);
			ScrollableResults sr = sql.scroll();
			Table table = detail.findTableByAlias("TUSUARIOSIBANKING");
			// The old records are cleared first so earlier rows do not stay in the table next to
			// the new result.
			table.clearRecords();
			// This list follows the SELECT order, including CUSUARIO twice, and has nine entries
			// to match its nine columns.
			String[] columns = { "EMBOSS", "FDESDE", "DESCRIPCION", "ESTADO", "CUSUARIO","CROL","NOMBRE","CUSUARIO","NUMEROTARJETA"};
			new ScrollToPage(sr, table, columns);
		}
		else {
			// Without CPERSONA, the caller gets a TorravioException instead of an empty table.
			throw new TorravioException("", "Error en OfficeRolQuery", new Object[] {});
		}
		return detail;
	}   

}
