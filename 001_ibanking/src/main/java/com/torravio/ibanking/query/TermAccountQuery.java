/*
 * Loads one account's term details and its summary figures, using the account number in CCUENTA.
 * execute runs SQL_DETALLE_PLAZOS and copies the scrolled rows into the table aliased
 * vcuentasplazofijo1. It then calls getDatosCuenta, which reads the first row of SQL_DATOS_CUENTA
 * into the NOMBRE, RENOVACION, INTERESACUMULADO and INTERESPORPAGAR fields. getDatosCuenta runs
 * even when the detail step fails, so the summary fields can be filled while the table is left
 * empty or partly filled.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class TermAccountQuery extends QueryCommand {

	/**
	 * RENOVACIONAUTOMATICA 0 becomes 'NO' and any other value 'SI'. Every joined table must be at
	 * the default expiry date, so an account missing a current row in any of them returns nothing.
	 */
	private static final String SQL_DETALLE_PLAZOS = " SELECT  TC.NOMBRECUENTA, TCP.MONTO, TC.CMONEDA AS MONEDA, TM.DESCRIPCION AS DESCRIPCION_MONEDA, TCP.PLAZO, TCP.TASAEFECTIVA AS TASA, TC.FAPERTURA, TCP.FVENCIMIENTO, TEC.DESCRIPCION AS ESTATUSCUENTADESCRIPCION,  CASE WHEN TCP.RENOVACIONAUTOMATICA = 0 THEN 'NO' ELSE 'SI' END AS RENOVAAUTOMATICA  FROM TCUENTA TC  INNER JOIN TMONEDAS TM ON TC.CMONEDA = TM.CMONEDA  INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA  INNER JOIN TESTATUSCUENTA TEC ON TEC.CESTATUSCUENTA = TC.CESTATUSCUENTA  WHERE TC.FHASTA =:fhasta  AND TCP.FHASTA =:fhasta  AND TM.FHASTA =:fhasta  AND TEC.FHASTA =:fhasta  AND TEC.CSUBSISTEMA = '05'  AND TC.CSUBSISTEMA = '05'  AND TC.CCUENTA =:cuenta ";

	/**
	 * Each subquery sums matching MONTO or SALDOMONEDAOFICIAL rows, falling back to '0.0' when
	 * none match.
	 */
	private static final String SQL_DATOS_CUENTA = " SELECT  TC.NOMBRECUENTA AS NOMBRE,  CASE WHEN TCP.RENOVACIONAUTOMATICA = 0 THEN 'NO' ELSE 'SI' END AS RENOVAAUTOMATICA,  (SELECT COALESCE(SUM(TCPD.MONTO),'0.0') FROM TCUENTAPARADESEMBOLSO TCPD   WHERE TCPD.CCUENTA = TC.CCUENTA AND TCPD.CATEGORIA = 'IDEPP' AND TCPD.CGRUPOBALANCE = '2' AND TCPD.FHASTA =:fhasta ) AS INTERESACUMULADO,  (SELECT COALESCE(SUM(TS.SALDOMONEDAOFICIAL),'0.0') FROM TSALDOS TS   WHERE TS.CCUENTA = TC.CCUENTA AND TS.CATEGORIA = 'IDEPP' AND TS.CGRUPOBALANCE = '2' AND TS.FHASTA =:fhasta ) AS INTERESPORPAGAR  FROM TCUENTA TC  INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA  WHERE TC.FHASTA =:fhasta  AND TCP.FHASTA =:fhasta  AND TC.CSUBSISTEMA = '05'  AND TC.CCUENTA =:cuenta ";

	private static final Logger LOG = TorravioLogger.getLogger();

	@Override
	public Detail execute(Detail detail) throws Exception {
		try {
			final SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DETALLE_PLAZOS);
			String cuenta = (String) detail.findFieldByName("CCUENTA").getValue();
			// CCUENTA must exist and hold a String, since it is cast before being converted to the
			// Long bind value.
			sql.setLong("cuenta", BeanManager.convertObject(cuenta, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();
			Table table = detail.findTableByAlias("vcuentasplazofijo1");
			// Clearing first means a repeated call replaces the rows instead of adding to them.
			table.clearRecords();
			// Nine target names are given for the query's ten columns; the renewal flag gets no
			// name here and is instead read into RENOVACION by getDatosCuenta.
			new ScrollToRecord(sr, table, new String[] { "NOMBRECUENTA", "MONTO", "MONEDA", "DESCRIPCION_MONEDA",
					"PLAZO", "TASA", "FAPERTURA", "FVENCIMIENTO", "TESTATUSCUENTA+DESCRIPCION" });
			return getDatosCuenta(detail);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return getDatosCuenta(detail);
		}
	}

	public Detail getDatosCuenta(Detail detail) throws Exception {
		try {
			final SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DATOS_CUENTA);
			String ccuenta = (String) detail.findFieldByName("CCUENTA").getValue();
			sql.setLong("cuenta", BeanManager.convertObject(ccuenta, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();
			// Only the first row is used; when the account returns none, the four summary fields
			// are left as they were.
			sr.beforeFirst();
			if (sr.next()) {
				Object[] row = sr.get();
				String nombre = row[0].toString();
				String renovacion = row[1].toString();
				BigDecimal interesAcumulado = (BigDecimal) row[2];
				BigDecimal interesPagar = (BigDecimal) row[3];

				detail.findFieldByNameCreate("NOMBRE").setValue(nombre);
				detail.findFieldByNameCreate("RENOVACION").setValue(renovacion);
				detail.findFieldByNameCreate("INTERESACUMULADO").setValue(interesAcumulado);
				detail.findFieldByNameCreate("INTERESPORPAGAR").setValue(interesPagar);
			}
			// The scroll is closed on the success path, while a failure closes the auxiliary
			// session and rethrows the exception.
			sr.close();
			return detail;
		} catch (Exception e) {
			Helper.closeAuxiliarSession();
			throw e;
		}
	}
}
