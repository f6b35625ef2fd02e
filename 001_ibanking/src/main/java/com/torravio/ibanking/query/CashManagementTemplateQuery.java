/*
 * Fills the lovPlanilla table with each template code and description returned by QueryLov for
 * SQL_PLANILLA.
 */
package com.torravio.ibanking.query;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.helper.QueryLov;
import com.torravio.processor.query.QueryCommand;

public class CashManagementTemplateQuery extends QueryCommand {

	private static final String SQL_PLANILLA = " SELECT CTIPOPLANILLA, DESCRIPCION FROM TPLANILLA WHERE FHASTA =:expiredate ";

	public Detail execute(Detail detail) throws Exception
	{
		this.getListaPlanilla(detail);
		return detail;
	}

	public Detail getListaPlanilla(Detail detail) throws Exception {
		QueryLov ql = new QueryLov();
		ql.setSqlquery(SQL_PLANILLA);
		// Names map by position to the two selected columns.
		String[] columns = { "CTIPOPLANILLA","DESCRIPCION" };
		ql.fillTable(detail.findTableByAlias("lovPlanilla"), columns);
		return detail;
	}

}
