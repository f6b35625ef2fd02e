/*
 * Lists the internet banking users of one person within one company whose status equals the
 * deleted status from UserStatus, with role and status descriptions in the requested language, and
 * loads them into the TUSUARIOSIBANKING table of the Detail. execute delegates to obtenRoles,
 * which binds the person, company, language, expiry date and status, then scrolls the rows into
 * the table.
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
import com.torravio.security.util.UserStatus;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consulta los usuarios de la persona en estado eliminado, con su rol y estado.
 * 
 */
@SuppressWarnings("unchecked")
public class OfficeRolInactiveQuery extends QueryCommand {

	/**
	 * FDESDE comes from TUSUARIOS (d), not from TUSUARIOSIBANKING. Apart from the joins and the
	 * shared FHASTA and language conditions, the only filter is an exact match on the status.
	 */
	private static final String SQL_ROLES = " SELECT a.EMBOSS, d.FDESDE, c.DESCRIPCION, e.DESCRIPCION as ESTADO, a.CUSUARIO, b.CROL " +

			" FROM" +
			"     TUSUARIOSIBANKING a," +
			"     TCOMPANIAUSUARIOS b," +
			"     TROLES c," +
			"     TUSUARIOS d," +
			"     TESTATUSUSUARIO e" +

			" WHERE" +
			"     a.CPERSONA_COMPANIA     =:compania" +
			"     and a.CPERSONA          =:persona" +
			"     and a.FHASTA            =:fhasta" +
			"     and a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA" +
			"     and a.CUSUARIO          = b.CUSUARIO" +
			"     and b.CROL              = c.CROL" +
			"     and c.CIDIOMA           =:idioma" +
			"     and c.FHASTA            =:fhasta" +
			"    and a.CUSUARIO          = d.CUSUARIO" +
			"     and d.FHASTA            =:fhasta" +
			"    and d.CESTATUSUSUARIO   = e.CESTATUSUSUARIO" +
			"     and e.CIDIOMA           =:idioma" +
			"     and e.FHASTA            =:fhasta" +

			"     and e.CESTATUSUSUARIO   =:cestatususuario ";

	public Detail execute(Detail detail) throws Exception {
		obtenRoles(detail);
		return detail;
	}

	/**
	 * A null CPERSONA raises TorravioException. CIDIOMA is upper-cased first, so it must not be
	 * null.
	 */
	public Detail obtenRoles(Detail detail) throws Exception {
		
		try {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ROLES);

		String cperson = (String) detail.findFieldByNameCreate("CPERSONA").getValue();
		String compania = (String) detail.findFieldByNameCreate("COMPANIA").getValue();
		String idioma = (String) detail.findFieldByNameCreate("CIDIOMA").getValue();
		idioma = idioma.toUpperCase();
		if (cperson==null) {
			throw new TorravioException("", "", new Object[0]);
		}
		sql.setInteger("persona", BeanManager.convertObject(cperson, Integer.class).intValue());

		sql.setInteger("compania", BeanManager.convertObject(compania, Integer.class).intValue());
		sql.setString("idioma", idioma);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
		sql.setString("cestatususuario", UserStatus.ELIMINADO.getValue());
		
		
		// The table is looked up only after the query has executed, and its records are replaced
		// by the scrolled rows in the listed column order.
		ScrollableResults sr = sql.scroll();
		Table table=detail.findTableByAlias("TUSUARIOSIBANKING");
		table.clearRecords();
		new ScrollToRecord(sr, table, new String[] { "EMBOSS", "FDESDE", "DESCRIPCION", "ESTADO", "CUSUARIO", "CROL"});
		return detail;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
