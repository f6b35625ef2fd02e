/*
 * Loads one cash-management batch header and its failed detail lines for the person, user, batch
 * number and reference held in the request detail. execute calls obtenListado and then
 * obtenListadoDetalle. Each method reads the same four key fields, binds them into a native SQL
 * query and scrolls the result. It then clears its target table and copies the rows in through
 * ScrollToRecord. Because both tables are cleared first, a repeated call replaces the earlier
 * records rather than adding to them.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CashManagementDetail extends QueryCommand {

	/**
	 * Header query. FECHA is built as zero-padded text in day-month-year hour:minute:second order,
	 * so day 5 becomes 05. Each subquery counts the batch's detail lines whose trimmed DETALLE is,
	 * or is not, one of the two success values. Joining TCASHMANAGEMENTDETAIL repeats the header
	 * once per detail line, and the GROUP BY collapses those repeats back to one row per header.
	 */
	private static final String SQL_QUERY = " SELECT TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE, TCM.REFERENCIA, "
			+ " DIGITS(DEC(DAY(TCM.FECHA),2)) || '-' || DIGITS(DEC(MONTH(TCM.FECHA),2)) || '-' || DIGITS(DEC(YEAR(TCM.FECHA),4)) || ' ' ||  "
			+ " DIGITS(DEC(HOUR(TCM.FECHA),2)) || ':' || DIGITS(DEC(MINUTE(TCM.FECHA),2)) || ':' || DIGITS(DEC(SECOND(TCM.FECHA),2)) AS FECHA, "
			+ " TRIM(TCM.ESTADO), TRIM(TCM.DETALLE), TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TP.DESCRIPCION, "
			+ " (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2  "
			+ "  WHERE TCMD2.CPERSONA = TCM.CPERSONA "
			+ "  AND TCMD2.CUSUARIO   = TCM.CUSUARIO "
			+ "  AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE "
			+ "  AND TCMD2.REFERENCIA = TCM.REFERENCIA "
			+ "  AND TRIM(TCMD2.DETALLE) in ('OK', 'Abonado OK') ) AS NUMEROREGISTROS, "
			+ "  (SELECT COUNT(TCMD2.CCUENTA) FROM TCASHMANAGEMENTDETAIL TCMD2 "
			+ "  WHERE TCMD2.CPERSONA = TCM.CPERSONA "
			+ "  AND TCMD2.CUSUARIO   = TCM.CUSUARIO "
			+ "  AND TCMD2.NUMEROLOTE = TCM.NUMEROLOTE "
			+ "  AND TCMD2.REFERENCIA = TCM.REFERENCIA "
			+ "  AND TRIM(TCMD2.DETALLE) not in ('OK', 'Abonado OK') ) AS NUMEROREGISTROSERROR "
			+ "  FROM TCASHMANAGEMENT TCM, TCASHMANAGEMENTDETAIL TCMD, TPLANILLA TP "
			+ " WHERE TCM.CPERSONA = TCMD.CPERSONA "
			+ "  AND TCM.CUSUARIO=TCMD.CUSUARIO "
			+ "  AND TCM.NUMEROLOTE=TCMD.NUMEROLOTE "
			+ "  AND TCM.REFERENCIA=TCMD.REFERENCIA  "
			+ "  AND TCM.CTIPOPLANILLA=TP.CTIPOPLANILLA AND TP.FHASTA=:fhasta "
			+ "  AND TCM.CPERSONA =:cpersona AND TCM.CUSUARIO =:cusuario "
			+ " AND TCM.NUMEROLOTE =:numerolote AND TCM.REFERENCIA =:referencia "
			+ " GROUP BY TCM.CPERSONA, TCM.CUSUARIO, TCM.NUMEROLOTE, TCM.REFERENCIA, FECHA, TCM.ESTADO, TCM.DETALLE, TCM.CUENTACARGO, TCM.CMONEDA, TCM.TOTAL, TP.DESCRIPCION ";

	/**
	 * Returns only detail lines whose trimmed ESTADO is one of the two error values. CCUENTA is
	 * selected twice so that each select position matches the eleven names in
	 * obtenListadoDetalle's column array.
	 */
	private static final String SQL_QUERY_DETAIL = " SELECT TCMD.CPERSONA, TCMD.CUSUARIO, TCMD.NUMEROLOTE, TCMD.REFERENCIA, TCMD.CCUENTA, "
			+ "        TCMD.CCUENTA, TCMD.IDENTIFICACION, TCMD.NOMBREREFERENCIA, TCMD.MONTO, TRIM(TCMD.ESTADO), TRIM(TCMD.DETALLE) "
			+ " FROM TCASHMANAGEMENTDETAIL TCMD "
			+ " WHERE TCMD.CPERSONA =:cpersona AND TCMD.CUSUARIO =:cusuario "
			+ " AND TCMD.NUMEROLOTE =:numerolote AND TCMD.REFERENCIA =:referencia "
			+ " AND TRIM(TCMD.ESTADO) in ('ERROR','Error ABONO') ";

	/**
	 * Field names used both to read the key values from the request detail and to name the first
	 * four columns of each target table.
	 */
	private static String refer = "REFERENCIA", lote = "NUMEROLOTE",
			usuario = "CUSUARIO", persona = "CPERSONA";

	public Detail execute(Detail detail) throws Exception
	{
		this.obtenListado(detail);
		this.obtenListadoDetalle(detail);
		return detail;
	}

	public Detail obtenListado(Detail detail) throws Exception
	{
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERY);
		String cpersona = (String)detail.findFieldByNameCreate(persona)
				.getValue();
		// CPERSONA arrives as a String but is bound with setInteger, so it is converted to Integer
		// first.
		int int_cpersona = BeanManager.convertObject(cpersona,
				Integer.class);
		String cusuario = (String)detail.findFieldByNameCreate(usuario)
				.getValue();
		String numerolote = (String)detail.findFieldByNameCreate(
				lote).getValue();
		String referencia = (String)detail.findFieldByNameCreate(
				refer).getValue();

		sql.setInteger("cpersona", int_cpersona);
		sql.setString("cusuario", cusuario);
		sql.setString("numerolote", numerolote);
		sql.setString("referencia", referencia);
		// Joins only template rows whose FHASTA equals the default expiry timestamp, which gives
		// each header the template description valid at that timestamp.
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		ScrollableResults sr=sql.scroll();
		Table table = detail.findTableByAlias("TCASHMANAGEMENT");
		// Cleared so that only this query's rows remain in the table.
		table.clearRecords();
		// Names map to select columns by position, so TIPOPLANILLA receives TP.DESCRIPCION and
		// FECHA receives the formatted date text.
		String[] columns = new String[]{persona, usuario, lote, refer, "FECHA", "ESTADO", "DETALLE", "CUENTACARGO", "CMONEDA", "TOTAL", "TIPOPLANILLA", "NUMEROREGISTROS", "NUMEROREGISTROSERROR"};
		new ScrollToRecord(sr, table, columns);
		return detail;
	}

	public Detail obtenListadoDetalle(Detail detail) throws Exception
	{
		// Uses the same four key bindings as obtenListado but no expiry date, because no template
		// table is joined.
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERY_DETAIL);
		String cpersona = (String)detail.findFieldByNameCreate(persona)
				.getValue();
		int int_cpersona = BeanManager.convertObject(cpersona,
				Integer.class);
		String cusuario = (String)detail.findFieldByNameCreate(usuario)
				.getValue();
		String numerolote = (String)detail.findFieldByNameCreate(
				lote).getValue();
		String referencia = (String)detail.findFieldByNameCreate(
				refer).getValue();

		sql.setInteger("cpersona", int_cpersona);
		sql.setString("cusuario", cusuario);
		sql.setString("numerolote", numerolote);
		sql.setString("referencia", referencia);
		ScrollableResults sr=sql.scroll();
		Table table = detail.findTableByAlias("TCASHMANAGEMENTDETAIL");
		// Cleared before loading, so a batch with no error lines ends up with an empty table.
		table.clearRecords();
		String[] columns = new String[]{persona, usuario, lote, refer, "CCUENTA", "CCUENTA", "IDENTIFICACION", "NOMBREREFERENCIA", "MONTO", "ESTADO", "DETALLE"};
		new ScrollToRecord(sr, table, columns);
		return detail;
	}

}
