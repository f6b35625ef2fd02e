/*
 * Runs a filtered native SQL search over the internet banking users of one person within one
 * company, joining each user to its company role, role description and user status in the
 * requested language, and loads the rows into the TUSUARIOSIBANKING table of the Detail. execute
 * delegates to obtenRoles, which reads the person, company and language fields, binds each
 * optional table criterion or a '%' default, scrolls the result and replaces the table's records.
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
 * Funcionalidad para manejar la consulta que se utilizara para busqueda con condiciones, devuelve los roles
 * que pueden ser asignados a un usuario
 * 
 */
@SuppressWarnings("unchecked")
public class OfficeRolEstatusQuery extends QueryCommand {

	/**
	 * Every joined table must have FHASTA equal to the same :fhasta value, and both descriptions
	 * must be in the :idioma language; each named parameter is bound once and applies to all its
	 * occurrences. The column order here must match the field names passed to ScrollToRecord.
	 */
	private static final String SQL_ROLES = " SELECT a.EMBOSS, a.FDESDE, c.DESCRIPCION, e.DESCRIPCION as ESTADO, a.CUSUARIO, b.CROL " +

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

			"     and a.CUSUARIO like :cusuario" +
			"     and a.EMBOSS like :emboss" +
			"     and c.DESCRIPCION like :descripcion" +
			"     and e.CESTATUSUSUARIO != :estado" +
			"     and CAST(b.CROL AS VARCHAR(11)) like :rol" +
			"     and c.CROL              <> :admin ";

	public Detail execute(Detail detail) throws Exception {
		obtenRoles(detail);
		return detail;
	}

	/**
	 * CIDIOMA must be present because it is upper-cased before any check, and CPERSONA and
	 * COMPANIA must convert to integers; a null CPERSONA raises TorravioException before the query
	 * runs.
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

		Table table=detail.findTableByAlias("TUSUARIOSIBANKING");
		// Seteo los valores para el SQL
		Criterion crCusuario=table.findCriterionByName("CUSUARIO");
		// A missing criterion and a criterion with a null value are handled the same way: both
		// bind '%', so the LIKE accepts any non-null user code.
		if (crCusuario!=null) {
			String cusuario=(String) crCusuario.getValue();
			if (cusuario!=null) {
				sql.setString("cusuario", cusuario);
			} else {
				sql.setString("cusuario", "%");	
			}
		} else {
			sql.setString("cusuario", "%");
		}
		
		Criterion crEmboss=table.findCriterionByName("EMBOSS");
		if (crEmboss!=null) {
			String emboss=(String) crEmboss.getValue();
			if (emboss!=null) {
				sql.setString("emboss", emboss);
			} else {
				sql.setString("emboss", "%");	
			}
		} else {
			sql.setString("emboss", "%");
		}
		
		Criterion crDescripcion=table.findCriterionByName("DESCRIPCION");
		if (crDescripcion!=null) {
			String descripcion=(String) crDescripcion.getValue();
			if (descripcion!=null) {
				sql.setString("descripcion", descripcion);
			} else {
				sql.setString("descripcion", "%");	
			}
		} else {
			sql.setString("descripcion", "%");
		}
		
		Criterion crEstado=table.findCriterionByName("ESTADO");
		if (crEstado!=null) {
			String estado=(String) crEstado.getValue();
			if (estado!=null) {
				sql.setString("estado", estado);
			} else {
				sql.setString("estado", "%");	
			}
		} else {
			sql.setString("estado", "%");
		}
	
		// CROL is cast to text in the SQL, so a string pattern such as '1%' can be applied to the
		// role code.
		Criterion crCrol=table.findCriterionByName("CROL");
		if (crCrol!=null) {
			String rol=(String) crCrol.getValue();
			if (rol!=null) {
				sql.setString("rol", rol);
			} else {
				sql.setString("rol", "%");	
			}
		} else {
			sql.setString("rol", "%");
		}
		
		// Only the exact value 'N' binds 4, which removes rows whose role code is 4; any other
		// value, a null value or a missing criterion binds -1.
		Criterion crAdmin=table.findCriterionByName("ADMIN");
		if (crAdmin!=null) {
			String admin = (String) crAdmin.getValue();
			if (admin!= null && admin.equals("N")) {
				sql.setInteger("admin", Integer.valueOf(4));
			} else {
				sql.setInteger("admin", Integer.valueOf(-1));
			}
		} else {
			sql.setInteger("admin", Integer.valueOf(-1));
		}
			
		// The query runs before the records are cleared, so a failing query leaves the table's
		// previous records in place.
		ScrollableResults sr = sql.scroll();
		table.clearRecords();
		new ScrollToRecord(sr, table, new String[] { "EMBOSS", "FDESDE", "DESCRIPCION", "ESTADO", "CUSUARIO", "CROL"});
		return detail;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
