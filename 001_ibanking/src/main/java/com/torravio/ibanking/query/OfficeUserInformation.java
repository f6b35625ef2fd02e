/*
 * Finds the online-banking users (type 'OBA') of a customer and adds one TUSUARIOS record per
 * user, holding the mapped real user code, alias, status and role descriptions, start date and
 * codes. process builds a native query from two string halves, with an extra status filter spliced
 * between them when the detail carries a LOV_TITLE field, binds the criteria and expiry timestamp,
 * and passes each row to processByUser. The outer query drops any user for whom a mapped code,
 * alias, status, role or role code cannot be found, and sorts by the real user code.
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

/**
 * Clase para obteneer la información de los usuarios del  sistema
 * asociados al usuario real
 */

public class OfficeUserInformation extends QueryCommand {

	/**
	 * First half of the query; it deliberately ends inside the status subquery's WHERE clause, so
	 * extra conditions can be appended before SQL_USERS2 closes it.
	 */
	private static final String SQL_USERS = 	          
		                      	"select cusuarioreal,alias,estatus,rol,fdesde,cestatususuario,crol,cusuario\n" +
	                          	"from (\n" +
	                          	"select\n" +                          	                       
	                          	"(select z.codigousuario from tmapeousuarios z\n"+
	                          	"where  z.cpersona_empresa=x.cpersona and\n" +
	                          	"       z.cusuario=x.cusuario and\n" +
	                          	"       z.fhasta=:expDate and z.codigousuario like :codusu) Cusuarioreal,\n" +
	                          	"x.alias,\n" +
	                          	"(select a.descripcion\n" +
	                          	"from testatususuario a\n" +
	                          	"where a.cestatususuario=x.cestatususuario\n" + 
	                          	"  and a.fhasta=:expDate and a.descripcion like :est  ";
	/**
	 * Second half; it closes the status subquery and adds the role subqueries, the user filter and
	 * the null checks that discard incomplete users.
	 */
	private static final String SQL_USERS2 = ") estatus,\n" +
        						"(select c.descripcion from tcompaniausuarios b,troles c\n" +
        						"where b.cusuario=x.cusuario and b.crol=c.crol\n" +
        						"  and b.fhasta=:expDate and\n" +
        						"      c.fhasta=:expDate and c.descripcion like :rol) rol,\n" +
        						"x.fdesde,\n" +
        						"x.cestatususuario,\n" +
        						"(select c.crol from tcompaniausuarios b,troles c\n" +
        						"where b.cusuario=x.cusuario and\n" +
        						"      b.crol=c.crol and b.fhasta=:expDate and\n" +
        						"      c.fhasta=:expDate) crol,\n" +
        						"x.cusuario\n" +
        						"from  tusuarios x\n" +
        						"where x.cpersona=:cperson and\n" +
        						"     x.ctipousuario='OBA' and\n" +
        						"     x.fhasta=:expDate and x.alias like :alias \n" +	
        						") usuarioreal\n" +
        						"where cusuarioreal is not null\n" +
        						" and alias is not null\n" +
        						" and rol is not null\n" +
        						" and cestatususuario is not null\n" +
        						" and crol is not null\n" +
        						" and estatus is not null\n" +
        						"order by cusuarioreal";
                          			
	/**
	 * When appended, a user whose status description is 'ELIMINADO' gets a null estatus and is
	 * then dropped by the outer "estatus is not null" condition.
	 */
	private static final String SQL_BANNEDUSERS = "AND a.descripcion <> 'ELIMINADO'";

	/**
	 * Failures are reported: any exception is thrown on to the caller, so the request ends in error.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		try {

			process(pDetail);

		} catch (Exception e) {
			throw e;
		}

		return pDetail;
	}

	/**
	 * createSQLQuery to construct the sql statement in execution time the parameters LOV_TITLE,
	 * cperson (customer id) is defined in the detail
	 * @param pDetail
	 * @throws Exception
	 */
	private void process(Detail pDetail) throws Exception {

		SQLQuery sql = null;

		// The presence of a LOV_TITLE field, whatever its value, selects the query that excludes
		// 'ELIMINADO' users.
		if (pDetail.findFieldByName("LOV_TITLE") != null) {
			sql = Helper.createSQLQuery(SQL_USERS+SQL_BANNEDUSERS+SQL_USERS2);
		} else {
			sql = Helper.getSession().createSQLQuery(SQL_USERS+SQL_USERS2);
		}

		// CPERSONA must hold numeric text; Integer.valueOf on anything else throws, and execute
		// passes the failure on.
		sql.setInteger("cperson", Integer.valueOf((String) pDetail.findFieldByName("CPERSONA").getValue()).intValue());
		// The four criterion values are bound as given into LIKE comparisons with no '%' default,
		// so each criterion must exist with a non-null value or the call throws before querying.
		sql.setString("codusu", pDetail.findTableByName("TUSUARIOS").findCriterionByName("CUSUARIO").getValue().toString());
		sql.setString("alias", pDetail.findTableByName("TUSUARIOS").findCriterionByName("ALIAS").getValue().toString());
		sql.setString("est", pDetail.findTableByName("TUSUARIOS").findCriterionByName("ESTATUS").getValue().toString());
		sql.setString("rol", pDetail.findTableByName("TUSUARIOS").findCriterionByName("ROL").getValue().toString());
		// The same timestamp is used for every FHASTA comparison in the query, including those in
		// the subqueries.
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());

		// Rows arrive already sorted by the real user code, and records are appended in that
		// order.
		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			processByUser(pDetail, objects);
		}

	}

	/**
	 * Builds one record from a result row; the array indexes follow the outer SELECT column order.
	 */
	private void processByUser(Detail pDetail, Object[] pObjects) throws Exception {
		Table table = pDetail.findTableByName("TUSUARIOS");
		Record record = new Record();

		// REALUSER
		Field user = new Field("CUSUARIO", BeanManager.convertObject(pObjects[0], String.class));
		// Column 0 is the mapped real user code from tmapeousuarios, stored under CUSUARIO, while
		// the system user code of column 7 goes to CUSUARIOSISTEMA.
		record.addField(user);

		// NAME
		Field name = new Field("ALIAS", BeanManager.convertObject(pObjects[1], String.class));
		record.addField(name);

		// ESTATUS
		Field status = new Field("ESTATUS", BeanManager.convertObject(pObjects[2], String.class));
		record.addField(status);

		// ROL
		Field rol = new Field("ROL", BeanManager.convertObject(pObjects[3], String.class));
		record.addField(rol);

		// Desde
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		// The start date is turned into year-month-day text using the pattern above.
		Field fdesde = new Field("FDESDE", sd.format(BeanManager.convertObject(pObjects[4], Date.class)));
		record.addField(fdesde);

		// CESTATUS
		Field fstatus = new Field("CESTATUS", BeanManager.convertObject(pObjects[5], String.class));
		record.addField(fstatus);

		// rol
		Field frol = new Field("CROL", BeanManager.convertObject(pObjects[6], Integer.class));
		// The role code is kept as an Integer rather than text, unlike the other fields.
		record.addField(frol);

		// CUSUARIOSISTEMA
		Field systemUser = new Field("CUSUARIOSISTEMA", BeanManager.convertObject(pObjects[7], String.class));
		record.addField(systemUser);

		// Records are appended without clearing the table first, so existing TUSUARIOS records
		// stay ahead of the new ones.
		table.addRecord(record);

	}

}
