/*
 * Produces a daily statement of one account for the company's current accounting date: debit and
 * credit totals per description, a running balance and a summary record. process fetches the
 * accounting date, then the opening balance for the day before it. It seeds closingBalance with
 * that balance, or zero if there is none, and walks the grouped movements through
 * processByAccount, which updates totals kept in instance fields. fillSummary writes those totals,
 * so it must run after the loop.
 */
package com.torravio.ibanking.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.hibernate.SQLQuery;

public class ViewClientPositionDailyMovements extends QueryCommand {

	private String acc;

	/**
	 * Groups the day's movements by description. Rows marked D feed totaldebito and rows marked C
	 * feed totalcredito, so a group with only one kind leaves the other sum null, which
	 * processByAccount shows as an empty string.
	 */
	private static final String SQL_CONCEPTS = "select fcontabledesde fecha,\n"
			+ "       descripcion,\n"			
			+ "sum(case when debitocredito='D' then valormonedacuenta else null end)totaldebito, sum(case when debitocredito='C' then valormonedacuenta else null end)totalcredito"
			+ "        --sum(decode(debitocredito, 'D', valormonedacuenta, null)) totaldebito,\n"
			+ "       --sum(decode(debitocredito, 'C', valormonedacuenta, null)) totalcredito\n"
			+ "  from vtransaccionesvistafecha\n" + " where ccuenta =:acc\n" + "   and cidioma =:idm\n"
			+ "   and fcontabledesde=:accountingDate \n" + "   group by fcontabledesde, descripcion"
			+ " order by descripcion";
	
	/**
	 * Sums the accounting balances of rows whose validity range contains the day before the given
	 * date. SUM over no matching rows gives null.
	 */
	private static final String SQL_INITIALBALANCE = "select sum(saldocontable)\n"
		    + "  from vsaldosvistafecha\n"
		    + " where ccuenta = :acc\n"
		    + "       and ((:fcdate)-1) between fcontabledesde and fcontablehasta\n"
		    + "   and cpersona_companiacuenta = :company";
	
	/**
	 * Reads the accounting date of branch 0 of the company from the row with the fixed fhasta in
	 * the query; uniqueResult expects at most one such row.
	 */
	private static final String SQL_ADATE = "select fcontable\n" + 
	      "from tsucursalfechacontable\n" + 
	      "where cpersona_compania=:company and\n" +
	      "csucursal=0  and fhasta = to_date('2999-12-31','yyyy-mm-dd') ";
	
	/**
	 * Null when no opening balance is found; fillSummary then reports it as "0".
	 */
	private BigDecimal initialBalance;
	
	/**
	 * Running balance: starts from initialBalance or zero, then debits subtract and credits add as
	 * each grouped row is processed.
	 */
	private BigDecimal closingBalance;

	private BigDecimal totalCredits;

	private BigDecimal totalDebits;
	

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			getAccountInfo(pDetail);
			process(pDetail);
		} catch (Exception e) {
			Helper.getAuxiliarSession().close();
			throw e;
		}
		return pDetail;
	}

	private void getAccountInfo(Detail pDetail) throws Exception {
		acc =  (String) pDetail.findFieldByName("CCUENTA").getValue();

	}

	private void process(Detail pDetail) throws Exception {
		Date aDate=getAccountingDate(pDetail.getCompany());
		this.initialBalance=getInitialBalance(acc,pDetail.getCompany(),aDate);
		// Example: with an opening balance of 100, a row with debit 30 leaves 70, and a following
		// row with credit 50 brings it to 120.
		this.closingBalance=this.initialBalance != null ? this.initialBalance : BigDecimal.ZERO;
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_CONCEPTS);
		sql.setString("acc", acc);
		sql.setString("idm", pDetail.getLanguage());

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(aDate);

		/** Se calcula la fecha contable del sistema **/
		pDetail.findFieldByNameCreate("ANIO_CONTABLE").setValue(gc.get(GregorianCalendar.YEAR));
		// GregorianCalendar months start at 0, so a January date stores 0 here, while YEAR and
		// DATE are taken as they are.
		pDetail.findFieldByNameCreate("MES_CONTABLE").setValue(gc.get(GregorianCalendar.MONTH));
		pDetail.findFieldByNameCreate("DIA_CONTABLE").setValue(gc.get(GregorianCalendar.DATE));
		SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
		pDetail.findFieldByNameCreate("FECHA_CONTABLE").setValue(sd.format(aDate));
		sql.setDate("accountingDate", aDate);
		List<Object[]> list = sql.list();
		// Reset before the loop so the totals cover only this date's rows.
		this.totalCredits=BigDecimal.ZERO;
		this.totalDebits=BigDecimal.ZERO;
		for (Object[] objects : list) {
			processByAccount(pDetail, objects);

		}
		this.fillSummary(pDetail);
	}

	
	
	private Date getAccountingDate(Integer company) throws Exception{
		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(SQL_ADATE);
		sql.setInteger("company",company);
		return (Date)sql.uniqueResult();
		
	}

	private void processByAccount(Detail pDetail, Object[] pObjects) throws Exception {
		// A null sum skips both its balance and total updates, so a group with only credits leaves
		// totalDebits unchanged.
		if (pObjects[2]!=null){
			this.closingBalance=this.closingBalance.subtract(BeanManager.convertObject(pObjects[2],BigDecimal.class));
			this.totalDebits=this.totalDebits.add(BeanManager.convertObject(pObjects[2],BigDecimal.class));
		}
		if (pObjects[3]!=null){
			this.closingBalance=this.closingBalance.add(BeanManager.convertObject(pObjects[3],BigDecimal.class));
			this.totalCredits=this.totalCredits.add(BeanManager.convertObject(pObjects[3],BigDecimal.class));
		}
		Table table = pDetail.findTableByAlias("VISTACONCEPT");
		Record record = new Record();
		// A null description becomes an empty string before upper-casing, so toUpperCase is never
		// called on null.
		String es = BeanManager.convertObject(pObjects[1], String.class);
		if (es==null){
			es="";
		}
		
		Field fdescription = new Field("DESCRIPCION", es.toUpperCase());
		record.addField(fdescription);
		Field fdebit=null;
		if (pObjects[2]!=null){
			fdebit = new Field("DEBITO", BeanManager.convertObject(pObjects[2], String.class));
		}else{
			fdebit = new Field("DEBITO", "");
		}
		record.addField(fdebit);
		Field fcredit=null;
		if (pObjects[3]!=null){
			fcredit = new Field("CREDITO", BeanManager.convertObject(pObjects[3], String.class));
		}else{
			fcredit = new Field("CREDITO", "");
		}
		
		record.addField(fcredit);
		Date aDate=BeanManager.convertObject(pObjects[0], Date.class);
		SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
		Field fdesde = new Field("FDESDE", sd.format(aDate));
		record.addField(fdesde);
		// Records the balance after this row's debit and credit, because the updates above run
		// before the record is built.
		Field fsal = new Field("SALDO", BeanManager.convertObject(this.closingBalance, String.class));
		record.addField(fsal);
		table.addRecord(record);

	}

	private void fillSummary(Detail pDetail) throws Exception{
		Table summary=pDetail.findTableByAlias("SUMMARY");
		// The SUMMARY table is created and attached when absent, so a summary record is added on
		// every call.
		if (summary==null){
			summary=new Table("SUMMARY","SUMMARY");
			pDetail.addTable(summary);
		}
		Record rSummary = new Record();

		Field fInitialBalance = new Field("INITIALBALANCE",
				this.initialBalance !=null?BeanManager.convertObject(
				this.initialBalance, String.class):"0");
		rSummary.addField(fInitialBalance);

		// FEES is filled from the constant "0".
		Field fFees = new Field("FEES", BeanManager.convertObject("0", String.class));
		rSummary.addField(fFees);
		
		Field fClosingBalance = new Field("CLOSINGBALANCE", this.closingBalance !=null?BeanManager
				.convertObject(this.closingBalance, String.class):"0");
		rSummary.addField(fClosingBalance);

		Field ftotaldebits = new Field("TOTALDEBITS", BeanManager.convertObject(this.totalDebits, String.class));
		rSummary.addField(ftotaldebits);

		Field ftotalcredits = new Field("TOTALCREDITS", BeanManager.convertObject(this.totalCredits, String.class));
		rSummary.addField(ftotalcredits);

		summary.addRecord(rSummary);
	}
	private BigDecimal getInitialBalance(String account,Integer company,Date date) throws Exception{
		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(SQL_INITIALBALANCE);
		sql.setString("acc",account);
		sql.setDate("fcdate",date);
		sql.setInteger("company",company);
		return (BigDecimal)sql.uniqueResult();
	}
}
