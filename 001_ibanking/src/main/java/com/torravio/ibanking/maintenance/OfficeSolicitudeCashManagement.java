/*
 * Files an internet-banking cash-management request for later approval instead of executing it.
 * The debit account's balance must cover the total, and the user must hold the applicant role for
 * the requested transaction. The next route number is then allocated and saved as a route-ID row,
 * together with a route row whose data column holds the request as XML. One pending authorization
 * row is created per active authorizer. The request is then marked as awaiting authorization, and
 * the office operations query runs on the same detail.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.hb.persistence.safe.Tibankingaccountinrouteid;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteidKey;
import com.torravio.hb.persistence.safe.Tibankingroltransaction;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.hb.persistence.safe.TibankingrouteauthorizeKey;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.ibanking.query.OfficeOperationsQuery;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.siaf.query.BalanceQuery;
import com.torravio.siaf.query.CloseSiafQuery;
import com.torravio.siaf.query.InitSiafQuery;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;

public class OfficeSolicitudeCashManagement extends MaintenanceCommand  {
	
	/**
	 * Subsystem code written into the route row and each authorization row, separate from the
	 * requested transaction's subsystem, which is copied from the request.
	 */
	private static final String HB_SUBSYSTEM = "18";
	
	/**
	 * Next route number per company and user is the highest stored number plus one; with no rows
	 * MAX yields null, which getRouteNumber turns into 1.
	 */
	private static final String HQL_ROUTENUMBER="SELECT MAX(COALESCE(o.pk.numeroruta,0))+1 FROM com.torravio.hb.persistence.safe.Tibankingaccountinrouteid o " 
		+ "WHERE o.pk.cpersona_compania = :cpersona_compania AND "
		+ "o.pk.cusuario = :cusuario ";
	
	/**
	 * Matches one current grant (fhasta at the default expiry) for a specific user, role,
	 * transaction, client and account; it confirms that the requester may apply.
	 */
	private static final String HQL_ROLTRANSATION="SELECT o FROM com.torravio.hb.persistence.safe.Tibankingroltransaction o "
		+ "WHERE o.pk.crol = :crol AND "
		+ "o.pk.cpersona_compania = :cpersona_compania AND "
		+ "o.pk.csubsistema = :csubsistema AND "
		+ "o.pk.ctransaccion = :ctransaccion AND "
		+ "o.pk.versiontransaccion = :versiontransaccion AND "
		+ "o.pk.cusuario = :cusuario AND "
		+ "o.pk.cpersona = :cpersona AND "
		+ "o.pk.ccuenta = :ccuenta AND "
		+ "o.pk.fhasta = :fhasta ";
	
	/**
	 * Lists every user holding the given role on the transaction, client and account, limited by
	 * the join to users whose current row has status ACT or BLQ; there is no user filter, so all
	 * matching grants come back.
	 */
	private static final String HQL_USERROLTRANSATION="SELECT o FROM " 
		+ " com.torravio.hb.persistence.safe.Tibankingroltransaction o, "
		+ " com.torravio.hb.persistence.safe.Tuser a "
		+ "WHERE o.pk.cusuario = a.pk.cusuario AND "
		+ "o.pk.crol = :crol AND "
		+ "o.pk.cpersona_compania = :cpersona_compania AND " 
		+ "o.pk.csubsistema = :csubsistema AND " 
		+ "o.pk.ctransaccion = :ctransaccion AND " 
		+ "o.pk.versiontransaccion = :versiontransaccion AND "
		+ "o.pk.cpersona = :cpersona AND "
		+ "o.pk.ccuenta = :ccuenta AND "
		+ "o.pk.fhasta = :fhasta AND "
		+ "a.pk.fhasta = :fhasta AND "
		+ "a.cestatususuario in ('ACT', 'BLQ') ";
	
	private static final Logger LOG = TorravioLogger.getLogger();
 
	/**
	 * Validation comes first, then the inserts, then the hand-off to authorization; a
	 * TorravioException thrown at any step skips every later step.
	 */
	public Detail executeNormal(Detail detail) throws Exception {

		Boolean solicitude= BeanManager.convertObject(detail.findFieldByNameCreate("_SOLICITUDE_").getValue(),Boolean.class);
		// Only an explicit false in _SOLICITUDE_ skips the command; a missing (null) or true flag
		// lets the request be filed.
		if (solicitude!=null && !solicitude){
			
			return detail;
		}
		
		String cusuario = detail.getUser();
		String numeromensaje = detail.getMessageid();
        Integer cpersona_compania = detail.getCompany();	
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);
		String moneda = (String)detail.findFieldByNameCreate("CMONEDA").getValue();
		Table table = detail.findTableByName("TCASHMANAGEMENT");
		List<Record> data = table.getRealData();
		// Only the first row of TCASHMANAGEMENT is read: CUENTACARGO is the debit account, and
		// TOTAL is the amount checked against the balance and stored on the route.
		Record record = data.get(0);
		String ccuenta = record.getValue("CUENTACARGO").toString();
		BigDecimal monto = BeanManager.convertObject(record.getValue("TOTAL").toString(),BigDecimal.class);
		String detalle = (String)detail.findFieldByNameCreate("_DETALLE_").getValue();

		// The balance is checked before any row is written, so a shortfall leaves nothing saved.
		if(!validaSaldo(detail, ccuenta, monto)){
			throw new TorravioException("", "CUENTA NO TIENE SALDO SUFICIENTE PARA REALIZAR ESTA OPERACION", new Object[] {});
		}
		
        // The header subsystem, transaction and version identify the command running now, while
        // the CSUBSISTEMA, CTRANSACCION and VERSIONTRANSACCION fields name the transaction being
        // requested; the role checks use the latter.
        String subsystem = detail.getSubsystem();
        String transaction = detail.getTransaction();
        String version = detail.getVersion();
        
        String csubsistema = (String)detail.findFieldByNameCreate("CSUBSISTEMA").getValue();
        String ctransaccion = (String)detail.findFieldByNameCreate("CTRANSACCION").getValue();
        String versiontransaccion = (String)detail.findFieldByNameCreate("VERSIONTRANSACCION").getValue();
        
        if(!isUserRolTransaction( cpersona_compania, csubsistema, ctransaccion, versiontransaccion, cusuario,
        						  cpersona, ccuenta)){
        	throw new TorravioException("IBK004", "USUARIO NO PERMITIDO PARA REALIZAR LA OPERACION", new Object[] {});
        }
                
		// The route number keys the route-ID row, the route row and every authorization row, and
		// it is also stored as the document number. Example: a user whose highest stored route is
		// 4 gets 5.
		Integer routenumber = getRouteNumber(cpersona_compania, cusuario);
		
		TibankingaccountinrouteidKey ibankingaccountinrouteidKey = new TibankingaccountinrouteidKey(cpersona_compania,
																									cusuario,
																									routenumber);
																										
		Tibankingaccountinrouteid	ibankingaccountinrouteid = new Tibankingaccountinrouteid(ibankingaccountinrouteidKey);
		// The route-ID row is what HQL_ROUTENUMBER reads, so saving it makes the next call for the
		// same company and user return a higher number.
		Helper.save(ibankingaccountinrouteid);
		
		TibankingaccountinrouteKey ibankingaccountinrouteKey = new TibankingaccountinrouteKey(cusuario,
					 																		routenumber,
					 																		cpersona_compania,
					 																		ApplicationDates.getDefaultExpiryTimestamp());
		Tibankingaccountinroute ibankingaccountinroute = new Tibankingaccountinroute();
		ibankingaccountinroute.setPk(ibankingaccountinrouteKey);
		ibankingaccountinroute.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
		ibankingaccountinroute.setCsubsistema(HB_SUBSYSTEM);
		ibankingaccountinroute.setCestatussolicitud(RouteStatus.SOLICITADA.getStatus());
		ibankingaccountinroute.setCsubsistema_transaccion(subsystem);
		ibankingaccountinroute.setCtransaccion(transaction);
		ibankingaccountinroute.setVersiontransaccion(version);            
		ibankingaccountinroute.setCpersona(cpersona);                     
		ibankingaccountinroute.setNumerodocumento(String.valueOf(routenumber));            
		ibankingaccountinroute.setNumeromensaje(numeromensaje);       
		ibankingaccountinroute.setCcuenta(ccuenta);               
		ibankingaccountinroute.setCmoneda(moneda);              
		ibankingaccountinroute.setMonto(monto); 
		ibankingaccountinroute.setDescripcionadicional(detalle);
		
		// Swaps header and field values, so the header now names the requested transaction and the
		// fields keep the running one, and NUMERORUTA is added. This must happen before toXml
		// below so the stored XML carries the swapped values and the route number.
		detail.setSubsystem(csubsistema);
		detail.setTransaction(ctransaccion);
		detail.setVersion(versiontransaccion);
		detail.findFieldByNameCreate("NUMERORUTA").setValue(routenumber);
		detail.findFieldByNameCreate("CSUBSISTEMA").setValue(subsystem);
		detail.findFieldByNameCreate("CTRANSACCION").setValue(transaction);
		detail.findFieldByNameCreate("VERSIONTRANSACCION").setValue(version);
		
		// The whole detail is serialized into a CLOB through the current Hibernate session's
		// LobCreator and kept in the route's data column.
		Clob clob=Hibernate.getLobCreator(Helper.getSession()).createClob(detail.toXml());
		ibankingaccountinroute.setDatos(clob);
		
		Helper.save(ibankingaccountinroute);	
		
		//Buscar usuarios autorizadores...
		List<Tibankingroltransaction> listIbankingroltransaction = getUsersByRolTransaction( cpersona_compania, csubsistema, ctransaccion, 
																							 versiontransaccion, cpersona, ccuenta);
		
		// Without any active authorizer the request fails with IBK006, after the route rows have
		// already been saved in the session.
		if (listIbankingroltransaction!=null && !listIbankingroltransaction.isEmpty()){
			
	    	int sautorizacion = 0;
	    	Tibankingrouteauthorize ibankingrouteauthorize;
	    	TibankingrouteauthorizeKey ibankingrouteauthorizeKey;
	    	
			Iterator<Tibankingroltransaction> iteratorIbankingroltransaction = listIbankingroltransaction.iterator();
			while(iteratorIbankingroltransaction.hasNext()){
				
				Tibankingroltransaction ibankingroltransaction = iteratorIbankingroltransaction.next() ;
				// The authorization sequence counts from 1 per route; with three authorizers the
				// keys get 1, 2 and 3 under the same user, route number and company.
				sautorizacion = sautorizacion + 1;
			
				ibankingrouteauthorizeKey = new TibankingrouteauthorizeKey(cusuario,
																		   routenumber,             
																		   cpersona_compania,       
																		   sautorizacion,           
																		   ApplicationDates.getDefaultExpiryTimestamp());
			    
			    ibankingrouteauthorize = new Tibankingrouteauthorize(ibankingrouteauthorizeKey,
				    												 ApplicationDates.getInstance().getDataBaseTimestamp(),
				    												 ApplicationDates.getInstance().getDataBaseDate(),			    												 
				    												 cpersona);
				
			    // Each row assigns the request to the authorizer user taken from the grant's key,
			    // starting in SOLICITADA status like the route itself.
			    ibankingrouteauthorize.setCusuario_autorizacion(ibankingroltransaction.getPk().getCusuario());
			    ibankingrouteauthorize.setCestatussolicitud(RouteStatus.SOLICITADA.getStatus());
			    ibankingrouteauthorize.setNumeromensaje(numeromensaje);
			    ibankingrouteauthorize.setCcuenta(ccuenta);
			    ibankingrouteauthorize.setCsubsistema(HB_SUBSYSTEM);
			    
			    Helper.save(ibankingrouteauthorize);
			}
			
			
			// Once all rows exist, the request status is set to the pending-authorization text.
			// The office operation table is then built and queried on the same detail, with
			// DETALLE set to "true" before the query runs.
			MaintenanceCashManagement mcm = new MaintenanceCashManagement();
			mcm.updateEstado(detail, "SOLICITANDO AUT...");
			
			OfficeOperationsQuery officeOperationsQuery = new OfficeOperationsQuery();
			officeOperationsQuery.createOperationTable(detail);
			
			detail.findFieldByNameCreate("DETALLE").setValue("true");
			
			officeOperationsQuery.execute(detail);
			
		}
		else{
			throw new TorravioException("IBK006", "NO EXISTEN AUTORIZADORES ASIGNADOS PARA LA TRANSACCION", new Object[] {});			
		}
		
		return detail;
	}
	
	/**
	 * Runs HQL_ROUTENUMBER for the company and user; a null result, as when the user has no routes
	 * yet, becomes 1.
	 */
	private Integer getRouteNumber(Integer cpersona_compania, String cusuario)throws Exception{
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROUTENUMBER);
		
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("cusuario", cusuario);
		Integer number = (Integer) utilHB.getObject();
		
		if (number==null){
			number = 1;
		}
			
		return number;
		
	}
	
	/**
	 * Opens the balance session with InitSiafQuery and reads SALDO for the account through
	 * BalanceQuery. Once the open has succeeded, CloseSiafQuery runs in finally even if the read
	 * fails. Returns true when balance >= amount, so a balance of 100 against an amount of 100
	 * passes.
	 */
	private boolean validaSaldo(Detail detail, String ccuenta, BigDecimal monto)throws Exception{
		
		InitSiafQuery initSiafQuery = new InitSiafQuery(); 
		initSiafQuery.execute(detail);
		
		BigDecimal bg_saldo;
		try {
			BalanceQuery balanceQuery = new BalanceQuery();
			balanceQuery.setCuenta(ccuenta);
			// The detail returned by BalanceQuery replaces the local reference, so reading SALDO
			// and the close call both use that instance.
			detail =balanceQuery.execute(detail);
			String saldo = detail.findFieldByNameCreate("SALDO").getValue().toString();
			bg_saldo = new BigDecimal(saldo);
		} finally {
			CloseSiafQuery closeSiafQuery = new CloseSiafQuery();
			closeSiafQuery.execute(detail);
		}
		
		return bg_saldo.compareTo(monto) >= 0;
	
	}
	/**
	 * True only when a grant exists for the applicant role with every given key and the default
	 * expiry date; a null lookup means not permitted.
	 */
	private boolean isUserRolTransaction(	Integer cpersona_compania,
											String csubsistema,
											String ctransaccion,
											String versiontransaccion,
											String cusuario,
											Integer cpersona,
											String ccuenta) throws Exception {
		
		UtilHB utilHB = new UtilHB(); 
		utilHB.setSentence(HQL_ROLTRANSATION);
		
		utilHB.setInteger("crol", OfficeRoleType.APPLICANT.getRol());
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);
		utilHB.setString("cusuario", cusuario);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		Tibankingroltransaction	ibankingroltransaction = (Tibankingroltransaction) utilHB.getObject();
		
		return (ibankingroltransaction != null);
	}
	
	/**
	 * Fetches the authorizer-role grants for the transaction, client and account; a query failure
	 * is logged with its stack trace and rethrown unchanged.
	 */
	private List<Tibankingroltransaction> getUsersByRolTransaction(	Integer cpersona_compania,
																	String csubsistema,
																	String ctransaccion,
																	String versiontransaccion,
																	Integer cpersona,
																	String ccuenta) throws Exception {
		List<Tibankingroltransaction> listIbankingroltransaction= new ArrayList<Tibankingroltransaction>();
		
		UtilHB utilHB = new UtilHB(); 
		utilHB.setSentence(HQL_USERROLTRANSATION);
		
		utilHB.setInteger("crol", OfficeRoleType.AUTHORIZER.getRol());
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);    		
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		try{
			listIbankingroltransaction = (List<Tibankingroltransaction>) utilHB.getList();			
		}
		catch(Exception ex){
			LOG.error(ex.getMessage(), ex);			
			throw ex;
		}		
		
		return listIbankingroltransaction;
		
	}
	
	/**
	 * Reversal does nothing, and the saved route and authorization rows are not removed here.
	 */
	@Override
	public Detail executeReverse(Detail detailOld) {
		 return detailOld;}
	
	

}
