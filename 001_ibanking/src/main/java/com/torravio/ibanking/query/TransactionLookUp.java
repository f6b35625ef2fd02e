/*
 * Lists the transactions a company role may use, with their Spanish and English descriptions,
 * filtered by patterns taken from the criteria of the TCOMPANIAROLES table in the request. execute
 * delegates to process and logs and rethrows any failure, so callers still see the original
 * exception. process binds every query parameter from the request, applies optional paging from
 * the same table, then scrolls the rows back into that table as records.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class TransactionLookUp extends QueryCommand {

	/**
	 * Each inner subquery returns a description in one language only when it is current (fhasta
	 * equals the expiry date) and matches its LIKE pattern. The outer filter drops rows where
	 * either description is null, so a transaction appears only when both descriptions match. Only
	 * transactions flagged interna='1' in tsubsistematransaccionesid join in.
	 */
	private static final String SQL_USERS = "select es,en,csubsistema,ctransaccion,versiontransaccion\n"
			+ "from(\n"
			+ "select\n"
			+ "(select o.descripcion from tsubsistematransacciones o where o.cidioma='ES' and\n"
			+ "o.csubsistema=z.csubsistema and o.ctransaccion=z.ctransaccion and\n"
			+ "o.versiontransaccion=z.versiontransaccion and o.fhasta=:expDate and\n"
			+ " o.descripcion like :esp)es,\n"
			+ " (select p.descripcion from tsubsistematransacciones p where p.cidioma='EN' and\n"
			+ "p.csubsistema=z.csubsistema and p.ctransaccion=z.ctransaccion and\n"
			+ "p.versiontransaccion=z.versiontransaccion and p.fhasta=:expDate and\n"
			+ " p.descripcion like :eng)en,\n"
			+ "z.csubsistema,z.ctransaccion,z.versiontransaccion\n"
			+ "from tcompaniaroles z,tsubsistematransaccionesid q where\n"
			+ "z.crol=:rol and z.cpersona_compania=:compania and\n"
			+ "             z.csubsistema like :csub and\n"
			+ "      z.ctransaccion like :ctran and\n"
			+ "      z.versiontransaccion like :cver  and\n"
			+ "z.csubsistema=q.csubsistema and\n"
			+ "      z.ctransaccion=q.ctransaccion and\n"
			+ "      z.versiontransaccion=q.versiontransaccion and\n"
			+ "  q.interna='1' \n"
			+ " )prin where\n"
			+ "  es is not null and\n"
			+ "  en is not null \n"
			+ "  order by ctransaccion";

	private static final String TCOMPANIAROLES = "TCOMPANIAROLES";

	public Detail execute(Detail pDetail) throws Exception {
		try {
			process(pDetail);
		} catch (Exception e) {
			TorravioLogger.getLogger().error("Error al procesar", e);
			throw e;
		}
		return pDetail;
	}

	@SuppressWarnings("deprecation")
	private void process(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName(TCOMPANIAROLES);

		SQLQuery sql = Helper.createSQLQuery(SQL_USERS);

		// ROL and COMPANIA must hold numeric strings; Integer.valueOf throws NumberFormatException
		// otherwise.
		sql.setInteger("rol", Integer.valueOf((String) pDetail
				.findTableByName(TCOMPANIAROLES).findCriterionByName("ROL")
				.getValue()));

		sql.setInteger("compania", Integer.valueOf((String) pDetail
				.findFieldByName("COMPANIA").getValue()));

		// Pattern values go into LIKE unchanged, so any wildcards must come from the caller; a
		// null criterion value fails at toString.
		sql.setString(
				"esp",
				pDetail.findTableByName(TCOMPANIAROLES)
						.findCriterionByName("DESCRIPCION_ES").getValue()
						.toString());
		sql.setString(
				"eng",
				pDetail.findTableByName(TCOMPANIAROLES)
						.findCriterionByName("DESCRIPCION_EN").getValue()
						.toString());
		sql.setString(
				"csub",
				pDetail.findTableByName(TCOMPANIAROLES)
						.findCriterionByName("SUBSISTEMA").getValue()
						.toString());
		sql.setString(
				"ctran",
				pDetail.findTableByName(TCOMPANIAROLES)
						.findCriterionByName("TRANSACCION").getValue()
						.toString());

		sql.setString(
				"cver",
				pDetail.findTableByName(TCOMPANIAROLES)
						.findCriterionByName("VERSION").getValue().toString());

		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());

		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();
		// Paging applies only when both page and page size are positive; otherwise every matching
		// row is returned. For page 3 with 10 per page, the first result is 20 and up to 11 rows
		// are fetched, one beyond the page.
		if (page != null && page > 0 && recordperpage != null
				&& recordperpage > 0) {
			sql.setFirstResult((page - 1) * recordperpage);
			sql.setMaxResults(recordperpage + 1);

		}
		ScrollableResults sr = sql.scroll();
		if (table != null) {
			// Old records are cleared first so no rows from an earlier request remain; the field
			// names follow the order of the select columns es, en, csubsistema, ctransaccion,
			// versiontransaccion.
			table.clearRecords();
			new ScrollToRecord(sr, table, new String[] {
					"DESCRIPCION_ES", "DESCRIPCION_EN", "SUBSISTEMA",
					"TRANSACCION", "VERSION" });
		}
	}

}
