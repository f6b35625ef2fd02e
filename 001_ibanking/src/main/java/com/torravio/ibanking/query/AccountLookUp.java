/*
 * Lists the other accounts a user may use for one transaction, version and role within a company
 * and client person, and appends them as records to the VCUENTASPERSONAPRINCIPAL table of the
 * incoming detail. process binds the native query's parameters from the detail's company, user and
 * role, from the table's criteria and from fields SUB, TRAN and VER. processByUser then turns each
 * result row into a record. The table's own CCUENTA criterion names the account left out of the
 * result.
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

import java.util.List;

import org.hibernate.SQLQuery;

public class AccountLookUp extends QueryCommand {

	/**
	 * Each output column is a scalar subquery on the account's row in vcuentaspersonaprincipal,
	 * limited to subsystem 04, product groups other than 90 and statuses 002, 003 or 006. An
	 * account not found there therefore yields nulls in those columns instead of dropping the row.
	 * The available balance comes from vsaldodisponible without those filters. The column order
	 * here fixes the array indexes read in processByUser.
	 */
	private static final String SQL_USERS= "select distinct\n" + 
			"(select a.cmoneda from vcuentaspersonaprincipal a where\n" + 
			"a.ccuenta=z.ccuenta and\n" + 
			"a.cpersona_compania=z.cpersona_compania and\n" + 
			"a.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"a.CSUBSISTEMA='04' and\n" + 
			"a.CGRUPOPRODUCTO<>'90' and\n" + 
			"a.CESTATUSCUENTA in(002,003,006)) cmoneda,\n" + 
			"(select b.CCUENTA from vcuentaspersonaprincipal b where\n" + 
			"b.ccuenta=z.ccuenta and\n" + 
			"b.cpersona_compania=z.cpersona_compania and\n" + 
			"b.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"b.CSUBSISTEMA='04' and\n" + 
			"b.CGRUPOPRODUCTO<>'90' and\n" + 
			"b.CESTATUSCUENTA in(002,003,006)) ccuenta,\n" + 
			"(select c.DESCRIPCIONPRODUCTO from vcuentaspersonaprincipal c where\n" + 
			"c.ccuenta=z.ccuenta and\n" + 
			"c.cpersona_compania=z.cpersona_compania and\n" + 
			"c.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"c.CSUBSISTEMA='04' and\n" + 
			"c.CGRUPOPRODUCTO<>'90' and\n" + 
			"c.CESTATUSCUENTA in(002,003,006)) descripionproducto,\n" + 
			"(select o.SALDODISPONIBLE from vsaldodisponible o where o.CCUENTA =z.ccuenta and\n" + 
			"o.CPERSONA_COMPANIA =z.cpersona_compania and\n" + 
			"o.CPERSONA_CLIENTE =z.cpersona ) saldodisponible,\n" + 
			"(select d.IDENTIFICACION from vcuentaspersonaprincipal d where\n" + 
			"d.ccuenta=z.ccuenta and\n" + 
			"d.cpersona_compania=z.cpersona_compania and\n" + 
			"d.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"d.CSUBSISTEMA='04' and\n" + 
			"d.CGRUPOPRODUCTO<>'90' and\n" + 
			"d.CESTATUSCUENTA in(002,003,006)) iden,\n" + 
			"(select e.NOMBRELEGAL from vcuentaspersonaprincipal e where\n" + 
			"e.ccuenta=z.ccuenta and\n" + 
			"e.cpersona_compania=z.cpersona_compania and\n" + 
			"e.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"e.CSUBSISTEMA='04' and\n" + 
			"e.CGRUPOPRODUCTO<>'90' and\n" + 
			"e.CESTATUSCUENTA in(002,003,006)) nomleg,\n" + 
			"(select f.CPERSONA_COMPANIA from vcuentaspersonaprincipal f where\n" + 
			"f.ccuenta=z.ccuenta and\n" + 
			"f.cpersona_compania=z.cpersona_compania and\n" + 
			"f.CPERSONA_CLIENTE=z.cpersona and\n" + 
			"f.CSUBSISTEMA='04' and\n" + 
			"f.CGRUPOPRODUCTO<>'90' and\n" + 
			"f.CESTATUSCUENTA in(002,003,006)) percom \n" + 
			"from troltransaccionesibanking z where\n" + 
			"z.cpersona_compania=:company and\n" + 
			"z.cpersona=:cperson and\n" + 
			"z.cusuario =:cuser and\n" + 
			"z.ccuenta <> :ccuenta and\n" + 
			"z.csubsistema=:sub and\n" + 
			"z.ctransaccion=:tran and\n" + 
			"z.versiontransaccion=:ver and\n" + 
			"z.crol=:rol and z.fhasta=:expDate order by ccuenta"; 
			
	/**
	 * Runs the lookup and returns the same detail object, now carrying the extra records.
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try{
			process(pDetail);
            return pDetail;
		} catch(Exception e){
			throw e;
		}
		
	} 

	/**
	 * Processes to complete the query of user accounts
	 * 
	 * @param pDetail
	 *            Detalle con los campos para la consulta
	 * @throws Exception
	 */
	private void process(Detail pDetail) throws Exception {

		SQLQuery sql = Helper
				.createSQLQuery(SQL_USERS);
		sql.setInteger("company", pDetail.getCompany());
		// CPERSONA is read as a string criterion and parsed, so a missing or non-numeric value
		// fails here with an exception before the query runs.
		sql.setInteger("cperson",Integer.valueOf((String)pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL").findCriterionByName("CPERSONA").getValue()));
		sql.setString("cuser",pDetail.getUser());
		// The ccuenta <> condition keeps the account named in this criterion out of its own result
		// list.
		sql.setString("ccuenta",(String) pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL").findCriterionByName("CCUENTA").getValue());
		sql.setString("sub",pDetail.findFieldByName("SUB").getValue().toString());
		sql.setString("tran",pDetail.findFieldByName("TRAN").getValue().toString());
		sql.setString("ver",pDetail.findFieldByName("VER").getValue().toString());
		sql.setInteger("rol", pDetail.getRole());
		// Only role rows whose fhasta equals the default expiry timestamp match, which leaves out
		// rows closed with an earlier end date.
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());	
		// With no matching role rows the list is empty and the table gets no new records.
		List<Object[]> list=sql.list();
		for(Object[] objects:list)
		{
			processByUser(pDetail, objects);
		}	

	}

	/**
	 * Add complete fields to table of query
	 * 
	 * @param pDetail
	 *            Detalle con los campos para la consulta
	 * @param pObjects
	 *            Fila resultante de la consulta
	 * @throws Exception
	 *             Excepcion
	 */
	private void processByUser(	Detail pDetail, Object[] pObjects) throws Exception {

		// Indexes 0 to 6 follow the select list of SQL_USERS: currency, account, product
		// description, available balance, identification, legal name and company. Each value is
		// converted to a String before it becomes a field.
		Table table = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		Record record = new Record();
		Field currency=new Field("CMONEDA", BeanManager.convertObject(pObjects[0], String.class));
		record.addField(currency);
		Field account=new Field("CCUENTA", BeanManager.convertObject(pObjects[1], String.class));
		record.addField(account);
		Field product=new Field("DESCRIPCIONPRODUCTO", BeanManager.convertObject(pObjects[2], String.class));
		record.addField(product);
		// The available balance is stored under the composite name
		// VSALDODISPONIBLE+SALDODISPONIBLE rather than a plain column name.
		Field available=new Field("VSALDODISPONIBLE+SALDODISPONIBLE", BeanManager.convertObject(pObjects[3], String.class));
		record.addField(available);
		Field f1=new Field("IDENTIFICACION", BeanManager.convertObject(pObjects[4], String.class));
		record.addField(f1);
		Field f2=new Field("NOMBRELEGAL", BeanManager.convertObject(pObjects[5], String.class));
		record.addField(f2);
		Field f3=new Field("CPERSONA_COMPANIA", BeanManager.convertObject(pObjects[6], String.class));
		record.addField(f3);
		table.addRecord(record);
				
	}

}
