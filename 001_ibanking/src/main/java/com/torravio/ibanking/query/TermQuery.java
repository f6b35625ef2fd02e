/*
 * Lists the term accounts linked to the person in CPERSONA into the Detail table aliased PLAZO.
 * obtenCuentaPlazo binds the person and the default expiry timestamp, scrolls SQL_CUENTA_PLAZOS,
 * clears the table and fills it through ScrollToRecord. Errors are logged and rethrown to
 * execute's caller.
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

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class TermQuery extends QueryCommand {

	/**
	 * Only accounts with status '002' in subsystem '05' and linked through relation PRI, COT, TIT
	 * or MAN are returned. An account linked to the same person by two of those relations appears
	 * twice.
	 */
	private static final String SQL_CUENTA_PLAZOS = " SELECT TC.CCUENTA, TC.CMONEDA, TM.DESCRIPCION AS MONEDADESCRIPCION, TGP.CGRUPOPRODUCTO, TGP.DESCRIPCION, TCP.MONTO  FROM TCUENTA TC  INNER JOIN TGRUPOSPRODUCTO TGP ON TC.CGRUPOPRODUCTO = TGP.CGRUPOPRODUCTO  INNER JOIN TMONEDAS TM ON TC.CMONEDA = TM.CMONEDA  INNER JOIN TCUENTAPLAZO TCP ON TCP.CCUENTA = TC.CCUENTA  INNER JOIN TCUENTASPERSONA TCPE ON TCPE.CCUENTA = TC.CCUENTA  WHERE TC.FHASTA =:fhasta  AND TCP.FHASTA =:fhasta  AND TGP.FHASTA =:fhasta  AND TM.FHASTA =:fhasta  AND TCPE.FHASTA =:fhasta  AND TC.CSUBSISTEMA = '05'  AND TGP.CSUBSISTEMA = '05'  AND TC.CESTATUSCUENTA = '002'  AND TCPE.CRELACIONPRODUCTO IN ('PRI', 'COT', 'TIT', 'MAN')  AND TCPE.CPERSONA =:cpersona ";

	private static final Logger LOG = TorravioLogger.getLogger();

	@Override
	public Detail execute(Detail detail) throws Exception {
		obtenCuentaPlazo(detail);
		return detail;
	}

	public Detail obtenCuentaPlazo(Detail detail) throws Exception {
		try {
			final SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CUENTA_PLAZOS);
			// CPERSONA must exist and hold a String, since it is cast before conversion to Long.
			String cperson = (String) detail.findFieldByName("CPERSONA").getValue();
			sql.setLong("cpersona", BeanManager.convertObject(cperson, Long.class));
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = sql.scroll();
			Table table = detail.findTableByAlias("PLAZO");
			table.clearRecords();
			// The names pair with the selected columns in order, renaming CGRUPOPRODUCTO to
			// CPRODUCTO, DESCRIPCION to PRODUCTODESCRIPCION and MONTO to IMPORTE.
			new ScrollToRecord(sr, table,
					new String[] { "CCUENTA", "CMONEDA", "MONEDADESCRIPCION", "CPRODUCTO", "PRODUCTODESCRIPCION",
							"IMPORTE" });
			return detail;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}
}
