/*
 * Loads cash-management batch headers ("planillas") for a Detail into its TCASHMANAGEMENT table,
 * with counts of successful and failed detail rows, and can also fill TPLANILLA with the available
 * planilla types. execute always runs process first. process picks one of three native SQL
 * queries: by batch number and reference when both fields have values, otherwise a listing for the
 * whole person (query and authorizer roles) or for the current user only. Each query binds
 * parameters from the Detail's fields and user, clears the target table, and passes the scroll,
 * the table and one column name per selected column, in select order, to ScrollToRecord.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CashManagement extends QueryCommand
{

	/**
	 * Open batches of one person and user, newest first, where open means status not CANCELADO or
	 * APROBADO. FECHA is built as DD-MM-YYYY HH:MM:SS by zero-padding each part with
	 * DIGITS(DEC(x,n)), so day 5 becomes "05". The two subqueries count detail rows whose trimmed
	 * DETALLE is 'OK' or 'Abonado OK', and all other detail rows. The inner join with GROUP BY
	 * gives one row per header and leaves out headers with no detail rows.
	 */
	private static final String SQL_QUERY = " SELECT    TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE, TCM.REFERENCIA,   "
			+ "DIGITS(DEC(DAY(TCM.FECHA),2)) || '-' || DIGITS(DEC(MONTH(TCM.FECHA),2)) || '-' || DIGITS(DEC(YEAR(TCM.FECHA),4)) "
			+ " || ' ' ||  "
			+ " DIGITS(DEC(HOUR(TCM.FECHA),2)) || ':' || DIGITS(DEC(MINUTE(TCM.FECHA),2))|| ':' || DIGITS(DEC(SECOND(TCM.FECHA),2)) AS FECHA, "
			+ " TRIM(TCM.ESTADO), TRIM(TCM.DETALLE), TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA, "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2   WHERE TCMD2.CPERSONA = TCM.CPERSONA AND TCMD2.CUSUARIO = TCM.CUSUARIO AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE   AND TCMD2.REFERENCIA = TCM.REFERENCIA AND TRIM(TCMD2.DETALLE) in ('OK', 'Abonado OK') ) AS NUMEROREGISTROS,  "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2   WHERE TCMD2.CPERSONA = TCM.CPERSONA AND TCMD2.CUSUARIO = TCM.CUSUARIO AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE  "
			+ " AND TCMD2.REFERENCIA = TCM.REFERENCIA AND TRIM(TCMD2.DETALLE) not in ('OK', 'Abonado OK')) AS NUMEROREGISTROSERROR  "
			+ " FROM TCASHMANAGEMENT TCM ,   TCASHMANAGEMENTDETAIL TCMD "
			+ " WHERE TCM.CPERSONA = TCMD.CPERSONA   AND TCM.CUSUARIO=TCMD.CUSUARIO  "
			+ " AND TCM.NUMEROLOTE=TCMD.NUMEROLOTE   AND TCM.REFERENCIA=TCMD.REFERENCIA  "
			+ " AND TCM.CPERSONA = :cpersona   AND TCM.CUSUARIO = :cusuario  "
			+ " AND TCM.ESTADO NOT IN ('CANCELADO', 'APROBADO')  "
			+ " GROUP BY TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE,  "
			+ " TCM.REFERENCIA, FECHA, TCM.ESTADO, TCM.DETALLE,  "
			+ " TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA  "
			+ " ORDER BY TCM.FECHA DESC ";

	/**
	 * Same as SQL_QUERY, but without the CUSUARIO filter, so it returns the open batches of every
	 * user of the person.
	 */
	private static final String SQL_QUERY_BYEMPRESA = " SELECT    TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE, TCM.REFERENCIA,  "
			+ " DIGITS(DEC(DAY(TCM.FECHA),2)) || '-' || DIGITS(DEC(MONTH(TCM.FECHA),2)) || '-' || DIGITS(DEC(YEAR(TCM.FECHA),4)) "
			+ " || ' ' ||  "
			+ " DIGITS(DEC(HOUR(TCM.FECHA),2)) || ':' || DIGITS(DEC(MINUTE(TCM.FECHA),2))|| ':' || DIGITS(DEC(SECOND(TCM.FECHA),2)) AS FECHA, "
			+ " TRIM(TCM.ESTADO), TRIM(TCM.DETALLE), TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA, "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2   WHERE TCMD2.CPERSONA = TCM.CPERSONA AND TCMD2.CUSUARIO = TCM.CUSUARIO AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE   AND TCMD2.REFERENCIA = TCM.REFERENCIA AND TRIM(TCMD2.DETALLE) in ('OK', 'Abonado OK') ) AS NUMEROREGISTROS,  "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2   WHERE TCMD2.CPERSONA = TCM.CPERSONA AND TCMD2.CUSUARIO = TCM.CUSUARIO AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE  "
			+ " AND TCMD2.REFERENCIA = TCM.REFERENCIA AND TRIM(TCMD2.DETALLE) not in ('OK', 'Abonado OK') ) AS NUMEROREGISTROSERROR  "
			+ " FROM TCASHMANAGEMENT TCM ,   TCASHMANAGEMENTDETAIL TCMD "
			+ " WHERE TCM.CPERSONA = TCMD.CPERSONA   AND TCM.CUSUARIO=TCMD.CUSUARIO  "
			+ " AND TCM.NUMEROLOTE=TCMD.NUMEROLOTE    "
			+ " AND TCM.REFERENCIA=TCMD.REFERENCIA    "
			+ " AND TCM.CPERSONA = :cpersona  "
			+ " AND TCM.ESTADO NOT IN ('CANCELADO', 'APROBADO')  "
			+ " GROUP BY TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE,  "
			+ " TCM.REFERENCIA, FECHA, TCM.ESTADO, TCM.DETALLE,  "
			+ " TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA    "
			+ " ORDER BY TCM.FECHA DESC ";

	/**
	 * Selects a single batch by person, user, batch number and reference, with no status filter,
	 * so cancelled or approved batches are also returned. Its error count uses COUNT(*), which
	 * also counts detail rows whose CCUENTA is null.
	 */
	private static final String SQL_QUERY_BYID = " SELECT  TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE, TCM.REFERENCIA, "
			+ " DIGITS(DEC(DAY(TCM.FECHA),2)) || '-' || DIGITS(DEC(MONTH(TCM.FECHA),2)) || '-' || DIGITS(DEC(YEAR(TCM.FECHA),4))"
			+ " || ' ' ||  "
			+ " DIGITS(DEC(HOUR(TCM.FECHA),2)) || ':' || DIGITS(DEC(MINUTE(TCM.FECHA),2)) || ':' || DIGITS(DEC(SECOND(TCM.FECHA),2)) AS FECHA, "
			+ " TRIM(TCM.ESTADO), TRIM(TCM.DETALLE), TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA, "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2 "
			+ "   WHERE TCMD2.CPERSONA = TCM.CPERSONA " + "  AND TCMD2.CUSUARIO   = TCM.CUSUARIO "
			+ "  AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE " + "  AND TCMD2.REFERENCIA = TCM.REFERENCIA "
			+ "  AND TRIM(TCMD2.DETALLE) in ('OK', 'Abonado OK')) AS NUMEROREGISTROS,  "
			+ " (SELECT COUNT(*) FROM TCASHMANAGEMENTDETAIL TCMD2"
			+ "   WHERE TCMD2.CPERSONA = TCM.CPERSONA " + "  AND TCMD2.CUSUARIO   = TCM.CUSUARIO "
			+ "  AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE " + "  AND TCMD2.REFERENCIA = TCM.REFERENCIA "
			+ "  AND TRIM(TCMD2.DETALLE) not in ('OK', 'Abonado OK')) AS NUMEROREGISTROSERROR  "
			+ " FROM TCASHMANAGEMENT TCM ,   TCASHMANAGEMENTDETAIL TCMD  " + "WHERE TCM.CPERSONA = TCMD.CPERSONA  "
			+ " AND TCM.CUSUARIO=TCMD.CUSUARIO  " + " AND TCM.NUMEROLOTE=TCMD.NUMEROLOTE  "
			+ " AND TCM.REFERENCIA=TCMD.REFERENCIA  " + " AND TCM.NUMEROLOTE = :numerolote  "
			+ " AND TCM.REFERENCIA = :referencia  " + " AND TCM.CPERSONA = :cpersona  "
			+ " AND TCM.CUSUARIO = :cusuario   " + "GROUP BY TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE,  "
			+ " TCM.REFERENCIA, FECHA, TCM.ESTADO, TCM.DETALLE,  "
			+ " TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TCM.CTIPOPLANILLA   " + "ORDER BY TCM.FECHA DESC ";

	/**
	 * Planilla types whose FHASTA equals the bound timestamp; getListaPlanilla binds the
	 * application's default expiry timestamp.
	 */
	private static final String SQL_PLANILLA = " SELECT CTIPOPLANILLA, DESCRIPCION FROM TPLANILLA WHERE FHASTA =:fhasta ";

	/**
	 * Serves both as the Detail field name that is read and as the column name written into
	 * TCASHMANAGEMENT.
	 */
	private static String referencia = "REFERENCIA";

	private static String numerolote = "NUMEROLOTE";

	private static String persona = "CPERSONA";

	@Override
	public Detail execute(Detail detail) throws Exception
	{
		// process runs before the optional type list, so both tables can be filled in one call.
		process(detail);

		// Obtener lista de planillas
		Field f_planilla = detail.findFieldByName("LISTAPLANILLA");
		// The comparison is exact and case-sensitive: only the string "true" loads the list, while
		// "TRUE" or a missing field skips it.
		if (f_planilla != null && f_planilla.getValue() != null && f_planilla.getValue().toString()
				.compareTo("true") == 0)
			getListaPlanilla(detail);
		return detail;
	}

	/**
	 * Consulta una planilla por lote y referencia si vienen informados; si no,
	 * el listado segun el rol del usuario.
	 */
	public Detail process(Detail detail) throws Exception
	{

		// The by-id query is used only when both the batch number and the reference have non-null
		// values. If either is missing, the request falls through to a listing.
		Field f_lote = detail.findFieldByNameCreate(CashManagement.numerolote);

		Field f_referencia = detail.findFieldByNameCreate(CashManagement.referencia);

		if (f_lote != null && f_lote.getValue() != null && f_referencia != null
				&& f_referencia.getValue() != null)
			obtenPlanillaById(detail);
		else
		{
			int rol = detail.getRole();
			// Query and authorizer roles see the batches of every user of the person. Any other
			// role sees only its own.
			if (rol == OfficeRoleType.QUERY.getRol() || rol == OfficeRoleType.AUTHORIZER.getRol())
				obtenListadoByEmpresa(detail);
			else
				obtenListado(detail);
		}
		return detail;
	}

	public Detail getListaPlanilla(Detail detail) throws Exception
	{

		SQLQuery sql = Helper.getSession().createSQLQuery(CashManagement.SQL_PLANILLA);

		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		// The query is run before the table check, so the scroll is opened even when the Detail
		// has no TPLANILLA table.
		ScrollableResults sr = sql.scroll();

		Table table = detail.findTableByAlias("TPLANILLA");
		if (table != null)
		{
			// Clearing first makes the table hold only this result instead of adding to earlier
			// rows.
			table.clearRecords();

			String[] columns =
			{ "CTIPOPLANILLA", "DESCRIPCION" };

			new ScrollToRecord(sr, table, columns);
		}
		// Closed on both paths, whether or not a TPLANILLA table was found.
		sr.close();

		return detail;
	}
	/**
	 * Obtiene el listado de todas las planillas de un cliente
	 */
	public Detail obtenListadoByEmpresa(Detail detail) throws Exception
	{
		SQLQuery sql = Helper.getSession().createSQLQuery(CashManagement.SQL_QUERY_BYEMPRESA);

		// Asigna el valor cpersona
		String cpersona = (String) detail.findFieldByNameCreate(CashManagement.persona).getValue();
		// The field value is cast to String, so a value of another type fails with
		// ClassCastException. The text is then converted to Integer to match the integer
		// parameter.
		int int_cpersona = BeanManager.convertObject(cpersona, Integer.class)
				.intValue();
		sql.setInteger("cpersona", int_cpersona);

		ScrollableResults sr = sql.scroll();

		Table table = detail.findTableByAlias("TCASHMANAGEMENT");
		// Cleared so the listing replaces any rows left from an earlier request.
		table.clearRecords();

		// TIPOPLANILLA receives the CTIPOPLANILLA column. The names follow the select list
		// positionally, so a change to the query's column order must be matched here.
		String[] columns =
		{ CashManagement.persona, "CUSUARIO", CashManagement.numerolote, CashManagement.referencia,
				"FECHA", "ESTADO", "DETALLE", "CUENTACARGO", "CMONEDA", "TOTAL", "TIPOPLANILLA",
				"NUMEROREGISTROS", "NUMEROREGISTROSERROR" };

		new ScrollToRecord(sr, table, columns);

		return detail;
	}
	/**
	 * Obtiene el listado de las planillas del usuario
	 */
	public Detail obtenListado(Detail detail) throws Exception
	{

		SQLQuery sql = Helper.getSession().createSQLQuery(CashManagement.SQL_QUERY);

		// Asigna el valor cpersona
		String cpersona = (String) detail.findFieldByNameCreate(CashManagement.persona).getValue();
		int int_cpersona = BeanManager.convertObject(cpersona, Integer.class)
				.intValue();

		// Asigna el valor cusuario
		String cusuario = detail.getUser();

		sql.setInteger("cpersona", int_cpersona);
		sql.setString("cusuario", cusuario);

		ScrollableResults sr = sql.scroll();

		Table table = detail.findTableByAlias("TCASHMANAGEMENT");
		table.clearRecords();

		String[] columns =
		{ CashManagement.persona, "CUSUARIO", CashManagement.numerolote, CashManagement.referencia,
				"FECHA", "ESTADO", "DETALLE", "CUENTACARGO", "CMONEDA", "TOTAL", "TIPOPLANILLA",
				"NUMEROREGISTROS", "NUMEROREGISTROSERROR" };

		new ScrollToRecord(sr, table, columns);

		return detail;
	}

	/**
	 * Obtiene el listado de Planillas por ID
	 */
	public Detail obtenPlanillaById(Detail detail) throws Exception
	{

		SQLQuery sql = Helper.getSession().createSQLQuery(CashManagement.SQL_QUERY_BYID);

		// Asigna el valor cpersona
		String cpersona = (String) detail.findFieldByNameCreate(CashManagement.persona).getValue();
		int int_cpersona = BeanManager.convertObject(cpersona, Integer.class)
				.intValue();

		// Asigna el valor cusuario
		String cusuario = detail.getUser();

		// Asigna el valor numerolote
		Field f_lote = detail.findFieldByNameCreate(CashManagement.numerolote);
		// The batch number may arrive as any type. toString followed by an Integer conversion
		// accepts, for example, both 42 and "42".
		String str_lote = f_lote.getValue().toString();
		int int_lote = BeanManager.convertObject(str_lote, Integer.class).intValue();

		// Asigna el valor de referencia
		Field f_referencia = detail.findFieldByNameCreate(CashManagement.referencia);
		// The reference is bound as text, unchanged apart from toString.
		String str_referencia = f_referencia.getValue().toString();

		// Named parameters, so the order of these calls does not matter. All four must be set
		// before scroll runs.
		sql.setInteger("numerolote", int_lote);
		sql.setString("referencia", str_referencia);
		sql.setInteger("cpersona", int_cpersona);
		sql.setString("cusuario", cusuario);

		ScrollableResults sr = sql.scroll();

		Table table = detail.findTableByAlias("TCASHMANAGEMENT");
		// At most the single matching batch ends up in the table. An unmatched id leaves it empty.
		table.clearRecords();

		String[] columns =
		{ CashManagement.persona, "CUSUARIO", CashManagement.numerolote, CashManagement.referencia,
				"FECHA", "ESTADO", "DETALLE", "CUENTACARGO", "CMONEDA", "TOTAL", "TIPOPLANILLA",
				"NUMEROREGISTROS", "NUMEROREGISTROSERROR" };

		new ScrollToRecord(sr, table, columns);

		return detail;
	}
}
