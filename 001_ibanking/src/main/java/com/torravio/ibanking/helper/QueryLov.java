/*
 * Runs a native SQL list query one page at a time and copies each row into a Table as a Record,
 * naming the fields by position from params. setSqlquery must supply the base statement first.
 * completeCriteria turns the table's criteria into an and-suffix and stores the values in
 * lCriteria, which getResults binds together with an expiredate timestamp. completeTable follows
 * the same paging path for a query built by the caller. Each page requests one row more than
 * asked, and that extra row only signals that another page exists.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.query.QueryHelper;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class QueryLov {

	/**
	 * Named parameters collected by completeCriteria and bound by both getResults overloads.
	 */
	private final List<Field> lCriteria = new ArrayList<Field>();

	/**
	 * The generated criteria each begin with and, so this statement must end in a WHERE clause
	 * that can be extended that way.
	 */
	private String sqlquery = "";

	/**
	 * Llena la tabla con los registros resultantes de la consulta, asignando
	 * cada columna al campo indicado en params.
	 */
	public void fillTable(Table table,String[] params ) throws Exception {
		ScrollableResults rSet = null;

		try {

			String sCriteria = completeCriteria(table);

			rSet = getResults(table,sCriteria);
			table.clearRecords();
			table.setHasMorePages("0");
			int count = 0;
			while (rSet.next()) {
				count++;
				// The extra row fetched by getResults lands here: with 10 requested, row 11 sets
				// hasMorePages to 1 and is not added.
				if (count > table.getRequestedRecords())
				{
					table.setHasMorePages("1");
					return;
				}
				Object[] obj = rSet.get();
  				Record rec = new Record();
			    // Columns are matched to params by position, so params may not be longer than the
			    // selected column list; each value is converted to String.
			    for(int j = 0 ; j < params.length ; j++)
			    {
			    	rec.findFieldByNameCreate(params[j])
			    	.setValue(BeanManager.convertObject(obj[j],String.class));
				}

				table.addRecord(rec);
			}

		} finally {
			if (rSet!=null) {
				rSet.close();
			}
		}
	}
	private ScrollableResults getResults(Table table, String where_criteria)
			throws Exception {
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();

		SQLQuery sql = Helper.getSession().createSQLQuery(
				sqlquery + where_criteria);
		// The statement must declare an :expiredate parameter, which is bound to the default
		// expiry timestamp.
		sql.setTimestamp("expiredate", ApplicationDates
				.getDefaultExpiryTimestamp());
		QueryHelper.addRestriction(sql, lCriteria);

		// Paging applies only when page and size are both positive: page 3 at 10 per page skips 20
		// rows and fetches up to 11, and page 1 starts at the top. Otherwise the query is not
		// limited.
		if (page!=null && recordperpage!=null && page>0 && recordperpage>0) {
			if (page>1)
				sql.setFirstResult((page-1)*recordperpage);
			sql.setMaxResults(recordperpage+1);
		}
		return sql.scroll(ScrollMode.FORWARD_ONLY);
	}
	public void completeTable(Table table,String[] params,SQLQuery sql )
			throws Exception {
		ScrollableResults rSet = null;

		try {


			// Unlike fillTable, no criteria are built here; the caller's query gets only the
			// expiry timestamp and whatever lCriteria already holds.
			rSet = getResults(table, sql);
			table.clearRecords();
			table.setHasMorePages("0");
			int count = 0;
			while (rSet.next()) {
				count++;
				if (count > table.getRequestedRecords())
				{
					table.setHasMorePages("1");
					return;
				}
				Object[] obj = rSet.get();

  				Record rec = new Record();
			    for(int j = 0 ; j < params.length ; j++)
			    {
			    	rec.findFieldByNameCreate(params[j])
			    	.setValue(BeanManager.convertObject(obj[j],String.class));
				}

				table.addRecord(rec);
			}

		} finally {
			if (rSet!=null) {
				rSet.close();
			}
		}
	}
	private ScrollableResults getResults(Table table, SQLQuery sql)
			throws Exception {
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();


		sql.setTimestamp("expiredate", ApplicationDates
				.getDefaultExpiryTimestamp());
		QueryHelper.addRestriction(sql, lCriteria);

		if (page!=null && recordperpage!=null && page>0 && recordperpage>0) {
			if (page>1)
				sql.setFirstResult((page-1)*recordperpage);
			sql.setMaxResults(recordperpage+1);
		}
		return sql.scroll(ScrollMode.FORWARD_ONLY);
	}


	public void setSqlquery(String sqlquery) {
		this.sqlquery = sqlquery;
	}

	/**
	 * Función que devuelve la condicion "Where" de acuerdo a los criterios de la tabla.
	 */

	public String completeCriteria(Table table) throws Exception
	{
		String where_criteria="";

		List<Criterion> criterias = table.getCriteria();

		for (Criterion criterion : criterias) {
			if (criterion.getValue() != null) {
				String name = criterion.getName();
				String where = "";

				// Criterion values are cast to String, so a value of any other type fails here.
				String value = (String) criterion.getValue();
				// Example: NAME with the value NOT IN ('A','B') becomes and NAME NOT IN
				// (:NAME0,:NAME1), with NAME0=A and NAME1=B and the quotes stripped; CPERSONA
				// items are typed Integer.
				if(value.contains("IN(")||value.contains("IN ("))
				{
					// Each item of the list is bound as a parameter :name0, :name1, ...
					String[] items = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
					where =" and "+name + (value.substring(0, value.indexOf('(')).trim().endsWith("NOT IN") ? " NOT IN (" : " IN (");
					for (int i = 0; i < items.length; i++) {
						Field field = new Field(name + i);
						field.setDatatype(name.compareTo("CPERSONA")==0 ? "Integer" : "String");
						field.setValue(items[i].trim().replaceAll("^'|'$", ""));
						lCriteria.add(field);
						where += (i > 0 ? "," : "") + ":" + name + i;
					}
					where_criteria+=where+")";
				}
				else
				{
					where = " and "+name + " "+criterion.getCondition()+" :"
							+ criterion.getName();
					Field field = new Field(name);
					field.setDatatype("String");
					if(name.compareTo("CPERSONA")==0)
						field.setDatatype("Integer");
					// A like condition wraps the value in %, so ab matches any text that contains
					// ab.
					if (criterion.getCondition().compareToIgnoreCase("like") == 0)
						field.setValue("%" + criterion.getValue() + "%");
					else
						field.setValue(criterion.getValue());
					lCriteria.add(field);
					where_criteria+=where;
				}
			}
		}

		return where_criteria;
	}
}
