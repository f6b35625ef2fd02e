/*
 * Lists every instalment of one credit account, paid and pending, into the CREDITOS table of the
 * request Detail. execute calls process, which binds the account from the CCUENTA field, the
 * company and the default expiry timestamp into one native SQL query on the auxiliary Hibernate
 * session. processByAccount then turns each result row into a Record. If any step throws, execute
 * closes the auxiliary session and rethrows the same exception; on success the session stays open.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class CreditInstalments extends QueryCommand {

	/**
	 * Union of paid instalments, which carry a payment date and status PAGADA, and pending ones,
	 * which carry a null payment date and status PENDIENTE. Two correlated subqueries add the
	 * names of the account officer and the collections officer, matching only TCUENTA, TUSUARIOS
	 * and TPERSONA rows whose FHASTA equals :fhasta. processByAccount reads the columns by
	 * position 0 to 8, so their order must not change. The final order by applies to the combined
	 * result, so paid and pending rows interleave by instalment number.
	 */
	private static final String SQL_ACCOUNTS = "select numerocuota, fvencimiento, fpago, capital, interes, cuota, 'PAGADA' ESTADO,\n"
			+ " (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP \n"
			+ "                  WHERE TCC.CCUENTA=VPAG.CCUENTA \n"
			+ "                  AND TCC.FHASTA=:fhasta \n"
			+ "                  AND TU.FHASTA=:fhasta \n"
			+ "                  AND TP.FHASTA=:fhasta \n"
			+ "                  AND TCC.CUSUARIO_OFICIALCUENTA=TU.CUSUARIO \n"
			+ "                  AND TU.CPERSONA=TP.CPERSONA \n"
			+ "                  ) OFICIALCUENTA , \n"
			+ " (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP \n"
			+ "                  WHERE TCC.CCUENTA=VPAG.CCUENTA \n"
			+ "                  AND TCC.FHASTA=:fhasta \n"
			+ "                  AND TU.FHASTA=:fhasta \n"
			+ "                  AND TP.FHASTA=:fhasta \n"
			+ "                  AND TCC.CUSUARIO_OFICIALCOBRANZAS=TU.CUSUARIO \n"
			+ "                  AND TU.CPERSONA=TP.CPERSONA \n"
			+ "                  ) OFICIALCOBRANZAS \n"
			+ "from VCUOTAFIJAPAGADACOLOCACIONES VPAG\n"
			+ "where ccuenta = :acc \n"
			+ "and cpersona_compania = :company\n"
			+ "union\n"
			+ "select numerocuota, fvencimiento, null, capital, interes, cuota, 'PENDIENTE' ESTADO,\n"
			+ " (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP \n"
			+ "                  WHERE TCC.CCUENTA=VPEN.CCUENTA \n"
			+ "                  AND TCC.FHASTA=:fhasta \n"
			+ "                  AND TU.FHASTA=:fhasta \n"
			+ "                  AND TP.FHASTA=:fhasta \n"
			+ "                  AND TCC.CUSUARIO_OFICIALCUENTA=TU.CUSUARIO \n"
			+ "                  AND TU.CPERSONA=TP.CPERSONA \n"
			+ "                  ) OFICIALCUENTA , \n"
			+ " (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP \n"
			+ "                  WHERE TCC.CCUENTA=VPEN.CCUENTA \n"
			+ "                  AND TCC.FHASTA=:fhasta \n"
			+ "                  AND TU.FHASTA=:fhasta \n"
			+ "                  AND TP.FHASTA=:fhasta \n"
			+ "                  AND TCC.CUSUARIO_OFICIALCOBRANZAS=TU.CUSUARIO \n"
			+ "                  AND TU.CPERSONA=TP.CPERSONA \n"
			+ "                  ) OFICIALCOBRANZAS \n"
			+ "from VCUOTASPENDIENTESCOLOCACIONES VPEN"
			+ "\nwhere ccuenta = :acc \n"
			+ "and cpersona_compania = :company \n"
			+ "order by numerocuota";

	public CreditInstalments() {
	}

	/**
	 * 
	 * Este metodo detalla las cuotas de un credito
	 *  
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			this.process(pDetail);
			return pDetail;
		} catch (Exception e) {
			// The session is closed only on the failure path, before the exception propagates
			// unchanged.
			Helper.getAuxiliarSession().close();
			throw e;
		}
	}

	private void process(Detail pDetail) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_ACCOUNTS);
		// The CCUENTA value must already be a String, because the cast fails for any other type.
		sql.setString("acc", (String) pDetail.findFieldByName("CCUENTA").getValue());
		sql.setInteger("company", pDetail.getCompany());
		// Hibernate binds a named parameter at every place it appears, so this one timestamp
		// filters all twelve FHASTA conditions in the query.
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		@SuppressWarnings("unchecked")
		List<Object[]> list = sql.list();
		// Rows are appended to the table under alias CREDITOS in query order; an empty result adds
		// nothing.
		Table table = pDetail.findTableByAlias("CREDITOS");
		for (Object[] objects : list) {
			this.processByAccount(table, objects);
		}
	}

	/**
	 * Builds one Record with nine fields in a fixed order from a single row, then appends it to
	 * the table.
	 */
	private void processByAccount(Table table, Object[] pObjects) throws Exception {
		Record record = new Record();
		//numero de cuota
		Field fnumerocuota = new Field("NUMEROCUOTA", BeanManager.convertObject(pObjects[0], String.class));
		record.addField(fnumerocuota);
		//fecha de vencimiento
		Date aDate = BeanManager.convertObject(pObjects[1], Date.class);
		// The pattern dd-MMM-yyyy gives a two-digit day, an abbreviated month name in the JVM
		// default locale, and a four-digit year. The due date has no null check, so every row must
		// carry one.
		SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
		Field fvencimiento = new Field("FVENCIMIENTO", sd.format(aDate));
		record.addField(fvencimiento);
		//fecha de pago
		Field fp = null;
		// The pending half of the union always selects null here, so pending instalments get an
		// empty FPAGO.
		if (pObjects[2] != null) {
			Date aDate2 = BeanManager.convertObject(pObjects[2], Date.class);
			SimpleDateFormat sd2 = new SimpleDateFormat("dd-MMM-yyyy");
			fp = new Field("FPAGO", sd2.format(aDate2));
		} else {
			fp = new Field("FPAGO", "");
		}
		record.addField(fp);
		//capital		
		String capital = "";
		// A null capital, interest or instalment amount becomes an empty string; any other value
		// is converted to text by BeanManager.
		if (pObjects[3] != null) {
			capital = BeanManager.convertObject(pObjects[3], String.class);
		}
		Field ca = new Field("CAPITAL", capital);
		record.addField(ca);
		//interes
		String interes = "";
		if (pObjects[4] != null) {
			interes = BeanManager.convertObject(pObjects[4], String.class);
		}
		Field inte = new Field("INTERES", interes);
		record.addField(inte);
		//cuota
		String cuota = "";
		if (pObjects[5] != null) {
			cuota = BeanManager.convertObject(pObjects[5], String.class);
		}
		Field cu = new Field("CUOTA", cuota);
		record.addField(cu);
		//Estatus
		Field fstatus = new Field("ESTATUS", BeanManager.convertObject(pObjects[6], String.class));
		// ESTATUS takes the literal PAGADA or PENDIENTE produced by the branch of the union the
		// row came from.
		record.addField(fstatus);
		//Oficial comercial
		Field fofacc = new Field("OFICIALCUENTA", BeanManager.convertObject(pObjects[7], String.class));
		// Columns 7 and 8 are the officer-name subqueries and are passed to BeanManager without a
		// null check.
		record.addField(fofacc);
		//Oficial de cobranza		
		Field fofch = new Field("OFICIALCOBRANZAS", BeanManager.convertObject(pObjects[8], String.class));
		record.addField(fofch);
		table.addRecord(record);
	}

}
