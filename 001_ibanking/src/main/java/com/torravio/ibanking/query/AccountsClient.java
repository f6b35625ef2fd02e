/*
 * Loads a client's accounts into VCUENTASPERSONAPRINCIPAL and adds accounting, available and
 * retained balances to each. execute fills the thread-local context, then runs getListaCuentas to
 * fill the table. When RUC is non-empty and EMPRESA is "true", it also fetches through
 * obtenFiltroPosicion the accounts the user holds roles on for one transaction. processByAccount
 * then drops rows outside that list and adds balances to the rest, and the thread-local context is
 * cleaned in a finally block on every exit.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.ibanking.helper.QueryLov;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class AccountsClient extends QueryCommand {
	
	/**
	 * Selects the client's accounts in status 002 of subsystem 04 with currency and product group
	 * descriptions. The trailing where 1=1 gives a fixed where clause to which getListaCuentas
	 * appends the table's criteria.
	 */
	private final String	SQL_CUENTAS_CARGO="select * from ( " +
			"select cpersona_compania, ccuenta, c.cmoneda, " + 
			" (select descripcion from tmonedas m where m.cmoneda = c.cmoneda and m.fhasta = :expiredate ) descripcionmoneda, " + 
			" c.cgrupoproducto, " + 
			" (select descripcion from tgruposproducto g  " + 
			" where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto and g.fhasta = :expiredate ) descripcionproducto " + 
			" from tcuenta c where cpersona_cliente = :cpersona " + 
			" and fhasta = :expiredate " + 
			" and cestatuscuenta = '002' and csubsistema = '04' " + 
			" ) temp where 1=1 ";
	
	/**
	 * Same as the charge query, but it also returns the account number a second time as
	 * ccuentacargo, so a criterion on CCUENTACARGO has a column to filter on.
	 */
	private final String	SQL_CUENTAS_ABONO="select * from ( " +
		"select cpersona_compania, ccuenta, c.cmoneda, " + 
		" (select descripcion from tmonedas m where m.cmoneda = c.cmoneda and m.fhasta = :expiredate ) descripcionmoneda, " + 
		" c.cgrupoproducto, " + 
		" (select descripcion from tgruposproducto g  " + 
		" where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto and g.fhasta = :expiredate ) descripcionproducto, " + 
		" ccuenta as ccuentacargo " + 
		" from tcuenta c where cpersona_cliente = :cpersona " + 
		" and fhasta = :expiredate " + 
		" and cestatuscuenta = '002' and csubsistema = '04' " + 
		" ) temp where 1=1 ";
	
		
		/**
		 * Returns each distinct account on which the user holds a role row for the given person,
		 * subsystem, transaction and version, limited to rows whose fhasta equals the default
		 * expiry.
		 */
		private static final String HQL_ROLES=" SELECT distinct rol.pk.ccuenta " +
			"FROM com.torravio.hb.persistence.safe.Tibankingroltransaction rol" +
			"  WHERE  rol.pk.cusuario =:usuario" +
			"  AND    rol.pk.cpersona =:cpersona" +
			"  AND    rol.pk.fhasta =:fhasta" +
			"  AND    rol.pk.csubsistema =:csubsistema" +
			"  AND    rol.pk.ctransaccion =:ctransaccion" + 
			"  AND    rol.pk.versiontransaccion =:version ";

		
	@Override
	public Detail execute(Detail detail) throws Exception {
		
		ThreadLocalManager thm = new ThreadLocalManager();
		try {
			thm = new ThreadLocalManager();
			ThreadLocalManager.fillThreadLocal();
			String ruc=(String) detail.findFieldByNameCreate("RUC").getValue();
			String empresa=(String) detail.findFieldByNameCreate("EMPRESA").getValue();
			List<String> listaCuentas=new ArrayList<>();
			detail=getListaCuentas(detail);
			// The filter list is filled only in this case; otherwise it stays empty.
			if(ruc!=null && !ruc.equals("") && (empresa).equals("true")){
						listaCuentas=obtenFiltroPosicion(detail);
					}			
            processByAccount(detail, listaCuentas);
			return detail;
		}
		finally
		{
			ThreadLocalManager.cleanThreadLocal();
		}
	}
	
	public Detail getListaCuentas(Detail detail) throws Exception {
		QueryLov ql = new QueryLov();
		String[] columns = { "CPERSONACOMPANIA", "CCUENTA",
				"CMONEDA", "DESCRIPCIONMONEDA",
				"CGRUPOPRODUCTO", "DESCRIPCIONPRODUCTO" };
		Table table;
		SQLQuery sql;
		
		String sql_query = SQL_CUENTAS_CARGO;
		table = detail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		// A CCUENTACARGO criterion selects the query that also returns the charge account
		for (Criterion cri : table.getCriteria()) {
			if ((cri.getName()).compareTo("CCUENTACARGO") == 0) {
				sql_query = SQL_CUENTAS_ABONO;
				break;
			}		
		}
		
		sql = Helper.getSession().createSQLQuery(sql_query	+ ql.completeCriteria(table));
		sql.setInteger("cpersona",BeanManager.convertObject(detail.findFieldByName("CPERSONA").getValue(),Integer.class));		   	
		ql.completeTable(table, columns, sql);
		return detail;
	}

    private Detail processByAccount(Detail detail, List<String> listaCuentas) throws Exception {
        int company = detail.getCompany();
        String account="";
        int index=0;
		boolean borrar=false;
        Table table = detail.findTableByName("VCUENTASPERSONAPRINCIPAL");
        for (Record rec : table.getRealData()) {
            account = rec.getValue("CCUENTA").toString();
			// A record is removed only when a non-empty filter list lacks its account, so an empty
			// list disables filtering.
			borrar = (listaCuentas!=null) && (!listaCuentas.isEmpty()) && !listaCuentas.contains(account);

			if(borrar) {
				// Decrementing here cancels the increment at the end of the loop, so index counts
				// only kept records and is the position passed to removeRecord for the next
				// removal. For example, with records A, B, C and only C in the list: A is removed
				// at 0 and index stays 0, B is removed at 0 and index stays 0, then C is kept and
				// index becomes 1.
				table.removeRecord(index--); 
			}
			else {
				TransactionData td = new TransactionData();
				// Balances are computed per account from the stored account and the default expiry
				// date, then added as SALDOCONTABLE, SALDODISPONIBLE and SALDORETENIDO fields.
				Taccount taccount = td.getAccount(company, account);
				AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
		
				Field faccountant = new Field("SALDOCONTABLE", accountBalances.getAccountant());
				rec.addField(faccountant);
		
				Field favailable = new Field("SALDODISPONIBLE", accountBalances.getAvailable());
				rec.addField(favailable);
		
				Field fretention = new Field("SALDORETENIDO", accountBalances.getLocalretentions());
				rec.addField(fretention);
			}
           
			index++;
        }

        return detail;
    }
    
	 public List<String> obtenFiltroPosicion(Detail detail)throws Exception{	
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_ROLES);
			utilHB.setInteger("cpersona", BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class));
			utilHB.setString("usuario", detail.getUser());
			utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setString("csubsistema",(String)detail.findFieldByNameCreate("CSUBSISTEMA").getValue());
			utilHB.setString("ctransaccion", (String) detail.findFieldByNameCreate("CTRANSACCION").getValue());
			utilHB.setString("version", (String)detail.findFieldByNameCreate("VERSION").getValue());
			List<String> listaCuentas= new ArrayList<>();
			// Each scrolled row's first column is an account number, and the cursor is closed
			// after the last row.
			ScrollableResults rs=utilHB.getScroll();
			while(rs.next()){
				listaCuentas.add(rs.getString(0));
				}
			rs.close();
		
			return listaCuentas;
	    }

}
