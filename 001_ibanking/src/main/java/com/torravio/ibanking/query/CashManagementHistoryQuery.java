/*
 * Searches past cash-management detail lines, joined to their batch header and template, using
 * optional filters read from the request detail. Results are ordered newest first and capped at
 * 1000 rows. The search only runs when the DETALLE field holds a value other than the text
 * "false". A filter left null falls back to a default that matches everything, and a given text
 * filter is wrapped in % for a substring LIKE. The rows are copied into the THISTORYPLANILLA
 * table.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CashManagementHistoryQuery extends QueryCommand {
	/**
	 * CUENTA splits the account number into three segments: characters 1-3, characters 4-5 and
	 * characters 6-12. FECHA keeps only the date part of the header timestamp.
	 */
	private static final String SQL_HISTORY_PLANILLA = "\tSELECT \tCAB.NUMEROLOTE, CAB.REFERENCIA, DET.IDENTIFICACION, DET.NOMBREREFERENCIA, PLA.DESCRIPCION AS PLANILLA, "
			+ "\tDATE(CAB.FECHA) AS FECHA, " + "\tSUBSTR(DET.CCUENTA,1,3) || '-' || SUBSTR(DET.CCUENTA,4,2) || '-' || SUBSTR(DET.CCUENTA,6,7) AS CUENTA, " + "\tDET.MONTO, TRIM(DET.ESTADO) AS ESTADO, TRIM(DET.DETALLE) AS DETALLE "
			+ "\tFROM TCASHMANAGEMENTDETAIL  DET, TCASHMANAGEMENT CAB, TPLANILLA PLA " + "\tWHERE DET.CPERSONA = CAB.CPERSONA " + "\tAND   DET.CUSUARIO = CAB.CUSUARIO " + "\tAND   DET.NUMEROLOTE = CAB.NUMEROLOTE " + "\tAND   DET.REFERENCIA = CAB.REFERENCIA " + "\tAND   CAB.CTIPOPLANILLA = PLA.CTIPOPLANILLA " + "\tAND   PLA.FHASTA =:fhasta " + "\tAND   CAB.ESTADO like :estado "
			+ "\tAND   DATE(CAB.FECHA) BETWEEN  :fechaIni AND :fechaFin " + "\tAND   DET.IDENTIFICACION like :identificacion " + "   AND   DET.NOMBREREFERENCIA like :nombre " + "   AND   DET.MONTO >= :monto " + "   ORDER BY CAB.FECHA DESC " + "   fetch first 1000 rows only ";

	public Detail getHistoryPlanilla(Detail pDetail) throws Exception
	{
		SQLQuery query = Helper.getSession().createSQLQuery(SQL_HISTORY_PLANILLA);

		Table tablePlanilla = pDetail.findTableByAlias("THISTORYPLANILLA");
		// A null DETALLE counts as "false". Any other value, even an empty string, lets the search
		// continue.
		String detalle = pDetail.findFieldByNameCreate("DETALLE").getValue() == null ? "false" : pDetail.findFieldByNameCreate("DETALLE").getValue().toString();
		if (detalle.compareTo("false") == 0)
		{
			// Returns before clearing tablePlanilla, so records from an earlier search stay in
			// place.
			return pDetail;
		}
		// Parametros
		String identificacion = pDetail.findFieldByNameCreate("IDENTIFICACION").getValue() == null ? "%" : "%" + pDetail.findFieldByNameCreate("IDENTIFICACION").getValue().toString() + "%";
		String nombre = pDetail.findFieldByNameCreate("NOMBRE").getValue() == null ? "%" : "%" + pDetail.findFieldByNameCreate("NOMBRE").getValue().toString() + "%";
		// When no start or end date is given, the fixed defaults widen the range so the date
		// filter excludes almost nothing.
		String cdesde = pDetail.findFieldByNameCreate("CDESDE").getValue() == null ? "01/01/1999" : pDetail.findFieldByNameCreate("CDESDE").getValue().toString();
		String chasta = pDetail.findFieldByNameCreate("CHASTA").getValue() == null ? "31/12/2999" : pDetail.findFieldByNameCreate("CHASTA").getValue().toString();
		// With no amount given, the condition becomes MONTO >= 0.0.
		String monto = pDetail.findFieldByNameCreate("MONTO").getValue() == null ? "0.0" : pDetail.findFieldByNameCreate("MONTO").getValue().toString();
		String estado = pDetail.findFieldByNameCreate("ESTADO").getValue() == null ? "%" : "%" + pDetail.findFieldByNameCreate("ESTADO").getValue().toString() + "%";

		// Dates are expected as dd/MM/yyyy. The parts are reordered into yyyy-MM-dd for
		// Date.valueOf. Text without two slashes throws ArrayIndexOutOfBoundsException on the
		// reorder, and a malformed result makes Date.valueOf throw IllegalArgumentException.
		String ar_desde[] = cdesde.split("/");
		String ar_hasta[] = chasta.split("/");
		// A non-numeric MONTO makes the BigDecimal constructor throw NumberFormatException before
		// the query runs.
		BigDecimal bg_monto = new BigDecimal(monto);

		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setString("estado", estado);
		query.setDate("fechaIni", Date.valueOf(ar_desde[2] + "-" + ar_desde[1] + "-" + ar_desde[0]));
		query.setDate("fechaFin", Date.valueOf(ar_hasta[2] + "-" + ar_hasta[1] + "-" + ar_hasta[0]));
		query.setString("identificacion", identificacion);
		query.setString("nombre", nombre);
		query.setBigDecimal("monto", bg_monto);

		ScrollableResults sr = query.scroll();

		// The table is cleared only after the query has been bound and scrolled, so any binding
		// error leaves the old records in place.
		tablePlanilla.clearRecords();
		new ScrollToRecord(sr, tablePlanilla, new String[] { "NUMEROLOTE", "REFERENCIA", "IDENTIFICACION", "NOMBREREFERENCIA", "PLANILLA", "FECHA", "CUENTA", "MONTO", "ESTADO", "DETALLE" });
		return pDetail;
	}

	public Detail execute(Detail pDetail) throws Exception
	{
		this.getHistoryPlanilla(pDetail);
		return pDetail;
	}

}
