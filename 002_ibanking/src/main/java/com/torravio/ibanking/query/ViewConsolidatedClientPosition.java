/*
 * Builds a paged statement for one account. It works out a date period from the request fields,
 * loads the account's movements with a native SQL query, and fills a CONSOLIDATED table with
 * running balances and a SUMMARY table with the opening and closing balances. execute calls
 * prepareData, which sets the period and then calls processSQLByPaging to set the opening balance
 * and load the moves list; fillConsolidated and fillSummary then read that state. The instance
 * fields carry this state between steps within one call. The opening balance of each page is kept
 * in a map in the IBALANCES field, so moving forward or back can restart the running balance
 * without re-reading earlier pages.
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

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * 
 * Consulta de movimientos y saldos de la cuenta del cliente
 * 
 */
public class ViewConsolidatedClientPosition extends QueryCommand {
	private String account;
	private BigDecimal initialBalance;//initial balance of period
	private BigDecimal closingBalance;//closing balance of period
	private Date sinceDate;
	private Date baseDate;
	/**
	 * Rows from SQL_MOVEMENTS in select order: accounting date, description, debit, credit, user,
	 * channel, branch name, document number, account officer name; fillConsolidated reads them by
	 * these index positions.
	 */
	private List<Object[]> moves;

	/**
	 * Keeps only SAL-category balance rows that are not reversed, have no retention type, are not
	 * of the listed balance types and belong to VIS, CAR, COM or IMP components not hidden from
	 * the statement. The D/C flag splits the amount into a debit or a credit column, leaving the
	 * other null. The outer WHERE drops rows whose description subquery finds nothing for the
	 * language and the :filter pattern.
	 */
	private static final String SQL_MOVEMENTS = "SELECT " + 
			"    fconta, " + 
			"    DESCRIPCION, " +
			"    VALORDEBITOCUENTA, " +
			"    VALORCREDITOCUENTA, " +
			"    usuario, " +//USUARIO
			"    canal, " +//CANAL
			"    sucursal," +//SUCURSAL
  			"NUMDOC," +//NUMERO DE DOCUMENTO
  			"OFICIALCUENTA " +
			"FROM " +
			"    ( " + 
			"        SELECT " + 
			"            TT.FCONTABLEDESDE fconta, " +
			"            ( " + 
			"                SELECT " + 
			"                    TS.DESCRIPCION " +
			"                FROM " + 
			"                    TSUBSISTEMATRANSACCIONES TS " + 
			"                WHERE " + 
			"                    TS.CIDIOMA=:idm " +
			"                AND TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA " +
			"                AND TT.CTRANSACCION = TS.CTRANSACCION " + 
			"                AND TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION " + 
			"                AND TS.FHASTA = :fhasta " + 
			"                AND TS.DESCRIPCION LIKE :filter " +
			"            ) " + 
			"            DESCRIPCION, " + 
			"            ( " + 
			"                CASE " + 
			"                    WHEN debitocredito='D' " +
			"                    THEN valormonedacuenta " +
			"                    ELSE NULL " + 
			"                END) VALORDEBITOCUENTA, " + 
			"            ( " + 
			"                CASE " + 
			"                    WHEN debitocredito='C' " + 
			"                    THEN valormonedacuenta " + 
			"                    ELSE NULL " + 
			"                END) VALORCREDITOCUENTA, " + 
			"            TT.CUSUARIO usuario, " + 
			"            TT.CCANAL canal, " + 
			"            ( " + 
			"                SELECT " + 
			"                    nombre " + 
			"                FROM " + 
			"                    tsucursales ts " + 
			"                WHERE " + 
			"                    ts.CSUCURSAL=TT.CSUCURSAL_ORIGEN " + 
			"                AND fhasta=:fhasta " + 
			"            ) " + 
			"            sucursal, " + 
			"            TT.NUMERODOCUMENTO NUMDOC, " + 
			"            (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP " + 
			"            WHERE TCC.CCUENTA=TT.CCUENTA " + 
			"            AND TCC.FHASTA=:fhasta " + 
			"            AND TU.FHASTA=:fhasta " + 
			"            AND TP.FHASTA=:fhasta " + 
			"            AND TCC.CUSUARIO_OFICIALCUENTA=TU.CUSUARIO " + 
			"            AND TU.CPERSONA=TP.CPERSONA " + 
			"            ) OFICIALCUENTA " + 
			"        FROM " + 
			"            TTRANSACCIONSALDOS TT , ttransaccioncomponentes TC " + 
			"       WHERE " + 
			"            tt.fcontabledesde BETWEEN :sinceDate and :baseDate " + 
			"        AND tt.ccuenta=:acc " + 
			"        AND tt.fparticion >= :since " + 
			"        AND tt.fparticion <= :to " +
            "        and TT.CSUBSISTEMA_TRANSACCION=TC.CSUBSISTEMA " + 
			"        AND TT.CTRANSACCION=TC.CTRANSACCION " +
			"        and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION " + 
			"        AND TT.SCOMPONENTE=TC.SCOMPONENTE " +
			"        AND (TC.OCULTAESTADOCUENTA = '0' or TC.OCULTAESTADOCUENTA is null) " + 
			"        AND TT.CTIPOSALDOCATEGORIA = 'SAL' " + 
			"        AND TT.CTIPOSALDO NOT IN ('CER','EMI','APC','ACT','ACH','AOC','BLQ','PIG','ONP','AOC','SOC','SCT','AUT') " + 
			"        AND TT.CTIPORETENCION IS NULL " + 
			"        and TT.numeromensaje_reverso is null    " + //no reversadas
			"        and TT.reverso ='0' " +
			"        AND TT.CTIPOCOMPONENTE IN('VIS','CAR','COM','IMP') " +
			"        AND TC.FHASTA = :fhasta " +
		 	"        ORDER BY " + 
			"            TT.frealdesde " +
			"    ) " + 
			"WHERE " + 
			"    DESCRIPCION IS NOT NULL";

	/**
	 * Reads the accounting date of branch 0 of the company, taking the row whose fhasta is the
	 * open-ended value.
	 */
	private static final String SQL_ADATE =
			"select fcontable\n" +
			"from tsucursalfechacontable\n" +
			"where cpersona_compania=:company and\n" +
			"csucursal=0  and fhasta = to_date('2999-12-31','yyyy-mm-dd') ";
	/**
	 * Sums saldocontable over the account's rows whose validity range contains the day before
	 * :fcdate, giving the balance at the end of the day before the period starts; with no matching
	 * rows the sum is null.
	 */
	private static final String SQL_INITIALBALANCE = 
			"select sum(saldocontable)\n" +
			"  from vsaldosvistafecha\n" +
			" where ccuenta = :acc\n" +
			"       and ((:fcdate)-1) between fcontabledesde and fcontablehasta\n" +
			"   and cpersona_companiacuenta = :company";

	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// On any failure the auxiliary session is closed and the cause is rethrown wrapped in a
		// new Exception.
		try{
			prepareData(pDetail);
			// Empty records are cleared only after both tables have been filled.
			for (Table table : pDetail.getTables())
				table.clearEmptyRecords();
			return pDetail;
		}catch(Exception e){
			Helper.getAuxiliarSession().close();
			throw new Exception(e);
		}
	}
	/**
	 * Method Get Data
	 * @param pDetail
	 */
	private void prepareData(Detail pDetail) throws Exception {
		account=(String)pDetail.findFieldByNameCreate("CCUENTA").getValue();
		// With SINCE and TO both null, the period runs from the first day of the company's
		// accounting-date month up to that accounting date.
		if(pDetail.findFieldByNameCreate("SINCE").getValue()==null && pDetail.findFieldByNameCreate("TO").getValue()==null){
			baseDate = getAccountingDate(pDetail.getCompany());
			sinceDate = getFirstDayOfMonth(baseDate);	
		}else{
			// SEARCH_PRESSED "1" means the dates come from the user; each string's format is
			// chosen by its separator, "-" for yyyy-MM-dd and "/" for dd/MM/yy.
			if(pDetail.findFieldByNameCreate("SEARCH_PRESSED").getValue().toString().compareTo("1")==0){
				String since = pDetail.findFieldByNameCreate("SINCE").getValue().toString();
				String to = pDetail.findFieldByNameCreate("TO").getValue().toString();
				SimpleDateFormat sd = null;
				SimpleDateFormat sd2 = null;
				if(since.indexOf('-')!= -1)
					sd = new SimpleDateFormat("yyyy-MM-dd");
				else if(since.indexOf('/')!= -1)
					sd = new SimpleDateFormat("dd/MM/yy");
				if(to.indexOf('-')!= -1)
					sd2 = new SimpleDateFormat("yyyy-MM-dd");
				else if(to.indexOf('/')!= -1)
					sd2 = new SimpleDateFormat("dd/MM/yy");

				sinceDate = new Date(sd.parse(since).getTime());
				baseDate = new Date(sd2.parse(to).getTime());
			}else{
				// When paging, the period comes back from ORIGINAL_SINCE and ORIGINAL_TO, which
				// fillSummary writes as yyyy-MM-dd, the form Date.valueOf parses.
				sinceDate = Date.valueOf((String)pDetail.findFieldByNameCreate("ORIGINAL_SINCE").getValue());
				baseDate = Date.valueOf((String)pDetail.findFieldByNameCreate("ORIGINAL_TO").getValue());
			}
		}
		// Paging has to run before filling because it sets initialBalance and moves, which the
		// fill methods read.
		processSQLByPaging(pDetail);
		fillDetail(pDetail);
	}
	/**
	 * Method to fill the detail options "CONSOLIDATED" and "SUMMARY"
	 * @param pDetail
	 * @throws Exception
	 */
	private void fillDetail(Detail pDetail) throws Exception {
		// fillConsolidated must come first because it computes the closingBalance that fillSummary
		// shows.
		fillConsolidated(pDetail);
		fillSummary(pDetail);
	}
	
	private Date getAccountingDate(Integer company) throws Exception
	{
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_ADATE);
		sql.setInteger("company", company);
		return (Date) sql.uniqueResult();
	}
	
	/**
	 * Method to fill the consolidated table
	 * @param pDetail
	 * @throws Exception
	 */
	private void fillConsolidated(Detail pDetail) throws Exception {
		Table consolidated = pDetail.findTableByAlias("CONSOLIDATED");
		// A null opening balance, from an empty sum or a missing page entry, is treated as zero.
		if(initialBalance==null)
			initialBalance = BigDecimal.ZERO;
		closingBalance = initialBalance;
		int cont = 0, regNumber = 0;
		// FILTER and BALANCE default to "%", meaning no filter; they are uppercased to match the
		// uppercased description and the "C"/"D" checks in saveRegistry.
		String filter = pDetail.findFieldByNameCreate("FILTER").getValue()!=null ? ((String)pDetail.findFieldByNameCreate("FILTER").getValue()).toUpperCase() : "%";
		String balance = pDetail.findFieldByNameCreate("BALANCE").getValue()!=null ? ((String)pDetail.findFieldByNameCreate("BALANCE").getValue()).toUpperCase() : "%";
		for (Object[] pObjects : this.moves) {
			// The query can return one row more than requestedRecords, only to detect a further
			// page; this check keeps that extra row out of the table.
			if(regNumber<consolidated.getRequestedRecords().intValue()){
				Record record = new Record();
				String es = BeanManager.convertObject(pObjects[1],String.class).toUpperCase();
				String user = BeanManager.convertObject(pObjects[4], String.class);
				String channel = BeanManager.convertObject(pObjects[5], String.class);
				
				if( es == null) es = "";
				
				if( user == null) user = "";
					
				if(channel == null) channel = "";
					
				// The shown description combines user, channel and transaction text, for example
				// "U1-WEB TRANSFER".
				Field fdescription = new Field("DESCRIPCION",user.toUpperCase()+"-"+channel.toUpperCase()+" "+es.toUpperCase());
				record.addField(fdescription);
				// Debits reduce the running balance and credits raise it; opening 100, a debit of
				// 30 and then a credit of 50 give 70 and then 120.
				if(pObjects[2]!=null)
					closingBalance = closingBalance.subtract(BeanManager.convertObject(pObjects[2], BigDecimal.class));
				if(pObjects[3]!=null)
					closingBalance = closingBalance.add(BeanManager.convertObject(pObjects[3], BigDecimal.class));
				Field fdebit = null;
				if(pObjects[2]!=null)
					fdebit= new Field("DEBITO",BeanManager.convertObject(pObjects[2], String.class));
				else
					fdebit= new Field("DEBITO","");
				record.addField(fdebit);	
				Field fcredit = null;
				if(pObjects[3]!=null)
					fcredit = new Field("CREDITO",BeanManager.convertObject(pObjects[3], String.class));
				else
					fcredit = new Field("CREDITO","");
				record.addField(fcredit);
				Date aDate = BeanManager.convertObject(pObjects[0], Date.class);
				SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
				Field fdesde = new Field("FDESDE",sd.format(aDate));
				record.addField(fdesde);
				Field fdetalle = new Field("DETALLE","");
				record.addField(fdetalle);
				cont++;
				// The ID joins a random number with the row counter, so two rows of the same page
				// never end with the same counter.
				Field fid = new Field("ID","id"+ Math.random()*10000 + cont);
				record.addField(fid);
				// SALDO holds the running balance after this row.
				Field fs = new Field("SALDO",closingBalance.toString());
				record.addField(fs);
				Field fsu = new Field("SUCURSAL",BeanManager.convertObject(pObjects[6],String.class));
				record.addField(fsu);
				Field fdoc = new Field("NUMERODOCUMENTO",BeanManager.convertObject(pObjects[7],String.class));
				record.addField(fdoc);
				Field fof = new Field("OFICIALCUENTA",BeanManager.convertObject(pObjects[8],String.class));
				record.addField(fof);
				// The balance has already moved before filtering, so rows hidden by FILTER or
				// BALANCE still count toward SALDO and the closing balance.
				if(saveRegistry(filter,es,balance,pObjects[2],pObjects[3]))
					consolidated.addRecord(record);
				regNumber++;
			}
		}
		// The extra row means a further page exists, so this page's closing balance is stored as
		// that page's opening balance.
		if(moves.size()>consolidated.getRequestedRecords()){
			pDetail.findFieldByNameCreate("HAS_MORE_REGISTERS").setValue("1");
			setInitialBalanceByPage(pDetail);
		}else
			pDetail.findFieldByNameCreate("HAS_MORE_REGISTERS").setValue("0");
	}

	/**
	 * Method to validate filter & balance
	 * @param filter
	 * @param es
	 * @param balance
	 * @param debit
	 * @param credit
	 * @return
	 * @throws Exception
	 */
	private boolean saveRegistry(String filter,String es,String balance,Object debit,Object credit)throws Exception{
		//si los filtros estan vacios
		if(filter.compareTo("%")==0 && balance.compareTo("%")==0)
			return true;
		else if(es.indexOf(filter) != -1 && balance.compareTo("%") == 0)
			return true;
		else if(filter.compareTo("%")==0 && balance.compareTo("C")==0 && credit!=null)
			return true;	
		else if(filter.compareTo("%")==0 && balance.compareTo("D")==0 && debit!=null)		
			return true;
		else if(es.indexOf(filter) != -1 && balance.compareTo("D")==0 && debit!=null)
			return true;
		else if(es.indexOf(filter) != -1 && balance.compareTo("C")==0 && credit!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Method to fill the summary table and the period dates
	 * @param pDetail
	 * @throws Exception
	 */
	private void fillSummary(Detail pDetail) throws Exception{
		// Summary gets a single record with the period's opening and closing balances.
		Table summary = pDetail.findTableByAlias("SUMMARY");
		Record rSummary = new Record();
		//INITIAL
		Field fInitialBalance = new Field("INITIALBALANCE",BeanManager.convertObject(this.initialBalance,String.class));
		rSummary.addField(fInitialBalance);
		//COMMISSION & FEES
		Field fFees = new Field("FEES",BeanManager.convertObject("0",String.class));
		rSummary.addField(fFees);
		//CLOSING
		Field fClosingBalance = new Field("CLOSINGBALANCE",BeanManager.convertObject(this.closingBalance,String.class));
		rSummary.addField(fClosingBalance);
		summary.addRecord(rSummary);
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		// The period is written back as yyyy-MM-dd so the next request finds non-null SINCE and
		// TO.
		pDetail.findFieldByNameCreate("SINCE").setValue(sd.format(sinceDate));
		pDetail.findFieldByNameCreate("TO").setValue(sd.format(baseDate));
		// ORIGINAL_SINCE and ORIGINAL_TO change only on a new search or on the first load, so
		// paging keeps the searched period.
		if(pDetail.findFieldByNameCreate("SEARCH_PRESSED").getValue().toString().compareTo("1")==0 || pDetail.findFieldByNameCreate("ORIGINAL_SINCE").getValue()==null){
			pDetail.findFieldByNameCreate("ORIGINAL_SINCE").setValue(sd.format(sinceDate));
			pDetail.findFieldByNameCreate("ORIGINAL_TO").setValue(sd.format(baseDate));
		}
	}
	/**
	 * Runs SQL_INITIALBALANCE for the account, company and period start; the result may be null.
	 */
	private BigDecimal getInitialBalance(String account,Integer company,Date date)throws Exception{
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_INITIALBALANCE);
		sql.setString("acc", account);
		sql.setDate("fcdate", date);
		sql.setInteger("company", company);
		return (BigDecimal) sql.uniqueResult();
	}
	
	/**
	 * Method for prepare SQL Query for pagination
	 * @param detail
	 * @throws Exception
	 */
	private void processSQLByPaging(Detail detail) throws Exception{
		Table table = detail.findTableByAlias("CONSOLIDATED");
		SQLQuery sql;
		// A missing or zero page number becomes page 1.
		if(table.getPageNumber()==null || table.getPageNumber()==0)
			table.setPageNumber(1);
		int pager = 0;
		// A paging request keeps the current page; otherwise it is a new search, which clears the
		// stored balances, reloads the opening balance from the database and returns to page 1
		// with the previous button off.
		if(detail.findFieldByNameCreate("SEARCH_PRESSED").getValue().toString().compareTo("1") != 0 && detail.findFieldByNameCreate("ORIGINAL_SINCE").getValue() != null)
			pager = table.getPageNumber().intValue();
		else{
			cleanBalanceMap(detail);
			initialBalance = getInitialBalance(this.account,detail.getCompany(),sinceDate);
			table.setPageNumber(1);
			detail.findFieldByNameCreate("SHOW_PREV").setValue("0");
		}
		// Next moves one page forward and takes that page's opening balance from the map; from
		// page 2 it goes to page 3 and reads IB3.
		if(detail.findFieldByNameCreate("NEXT_PRESSED").getValue().toString().compareTo("1")==0){
			detail.findFieldByNameCreate("SHOW_PREV").setValue("1");
			table.setPageNumber(++pager);
			getInitialBalanceByPage(detail);
		}
		if(detail.findFieldByNameCreate("PREV_PRESSED").getValue().toString().compareTo("1")==0){
			// Previous moves one page back; SHOW_PREV turns off once page 1 is reached.
			if(--pager>1)
				detail.findFieldByNameCreate("SHOW_PREV").setValue("1");
			else
				detail.findFieldByNameCreate("SHOW_PREV").setValue("0");
			table.setPageNumber(pager);
			getInitialBalanceByPage(detail);
		}
		sql = Helper.getAuxiliarSession().createSQLQuery(SQL_MOVEMENTS);
		sql.setString("acc", account);
		sql.setString("idm",detail.getLanguage());
		// The description filter is bound to "%", so FILTER is applied in Java by saveRegistry
		// rather than in SQL.
		sql.setString("filter", "%");
		sql.setDate("sinceDate",sinceDate);
		sql.setDate("baseDate",baseDate);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Partition bounds are yyyyMM strings running from the period start's month to the default
		// expiry date's month.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
		sql.setString("since", f.format(sinceDate));
		sql.setString("to", f.format(ApplicationDates.getDefaultExpiryDate()));
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();
		// Paging limits apply only when the detail has no CHANNEL field, which is checked without
		// creating it.
		if (detail.findFieldByName("CHANNEL") == null && page != null && page.intValue() > 0
				&& recordperpage != null && recordperpage.intValue() > 0) {
			// The offset is (page-1)*size and the limit is size+1; page 3 with size 20 skips 40
			// rows and fetches at most 21.
			sql.setFirstResult((page.intValue() - 1) * recordperpage.intValue());
			sql.setMaxResults((recordperpage.intValue() + 1));
		}
		// All rows of the page are copied into moves, and the cursor is then closed.
		ScrollableResults sr = sql.scroll();
		this.moves = new ArrayList<Object[]>();
		while (sr.next())
			moves.add(sr.get());
		sr.close();
	}
	/**
	 * Method for get the first day of the month of the given date
	 * @param baseDate
	 * @return
	 * @throws Exception
	 */
	private Date getFirstDayOfMonth(Date baseDate)throws Exception{
		// Only the day of month is set to its minimum, 1; the year, month and time of day stay as
		// they were.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(baseDate);
		gc.set(Calendar.DATE,gc.getActualMinimum(Calendar.DATE));
		return new Date(gc.getTimeInMillis());
	}
	/**
	 * Method for save all initial balances on the map
	 * @param detail
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void setInitialBalanceByPage(Detail detail) throws Exception{
		// The map is created if IBALANCES is empty; otherwise the stored map is updated in place.
		Map<String,BigDecimal> balanceMap = null;
		if(detail.findFieldByNameCreate("IBALANCES").getValue()==null)
			balanceMap = new HashMap<String,BigDecimal>();
		else
			balanceMap = (Map<String,BigDecimal>)detail.findFieldByNameCreate("IBALANCES").getValue();
		// On the first store, IB1 is seeded with the opening balance of page 1.
		if(balanceMap.isEmpty())
			balanceMap.put("IB"+1, initialBalance);
		Table table = detail.findTableByAlias("CONSOLIDATED");
		int page = table.getPageNumber();
		// The closing balance of the current page becomes the next page's opening balance; page 2
		// closing at 120 stores IB3 = 120.
		balanceMap.put("IB"+(++page), closingBalance);
		detail.findFieldByNameCreate("IBALANCES").setValue(balanceMap);
	}
	/**
	 * Method that takes the initial balance of a page
	 * @param detail
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void getInitialBalanceByPage(Detail detail) throws Exception{
		// Looks up "IB" plus the page number already set by processSQLByPaging; a missing key
		// leaves initialBalance null, which fillConsolidated treats as zero.
		Map<String,BigDecimal> balanceMap = (Map<String,BigDecimal>)detail.findFieldByNameCreate("IBALANCES").getValue();
		Table table = detail.findTableByAlias("CONSOLIDATED");
		 initialBalance = balanceMap.get("IB"+table.getPageNumber());
	}
	/**
	 * Empty the map of initial balances
	 * @param detail
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void cleanBalanceMap(Detail detail)throws Exception{
		Map<String,BigDecimal> balanceMap = null;
		// The existing map is cleared in place; if IBALANCES was never set, it is left null.
		if(detail.findFieldByNameCreate("IBALANCES").getValue()!=null){
			balanceMap = (Map<String,BigDecimal>)detail.findFieldByNameCreate("IBALANCES").getValue();
			balanceMap.clear();
			detail.findFieldByNameCreate("IBALANCES").setValue(balanceMap);
		}
	}
	
}
