/*
 * For requests on the WEB channel, limits what an applicant or authorizer user sees to the
 * accounts granted to that user for the current transaction. executeCommand resolves the effective
 * transaction, using the parent transaction for list-of-values calls. It returns early for
 * internal transactions, unknown users and other roles, then loads the grant rows, failing when
 * there are none. lookupAllowedAccounts then removes records whose account fields name an account
 * not granted. The static L_ACCOUNT_FIELDS list is shared by all instances and filled on first
 * use.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tibankingroltransaction;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.processor.AbstractCommand;
import com.torravio.security.VerifyChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AccountTransactionValidation extends AbstractCommand{
	
	/**
	 * Each matching row carries one granted account in its key, read later through
	 * getPk().getCcuenta().
	 */
	private static final String HQL_ALLOWED_TRANSACTIONS = "from Tibankingroltransaction o where o.pk.crol=:crol and o.pk.cpersona_compania=:cia and o.pk.csubsistema=:subsystem and o.pk.ctransaccion=:transaction and o.pk.versiontransaccion=:version and o.pk.cusuario=:user and o.pk.cpersona=:cperson and o.pk.fhasta=:fhasta";
	
	private static final List<String> L_ACCOUNT_FIELDS = new ArrayList<String>();
	private static final String[] ALLOWED_CHANNELS = {"WEB"};
	
	@Override
	public Detail executeCommand(Detail detail) throws Exception {		
		// Requests from any other channel pass through unchanged.
		if (!Arrays.asList(ALLOWED_CHANNELS).contains(VerifyChannel.getRealChannel(detail)))
			return detail;
		
		String subsystem = detail.getSubsystem();
		String transaction = detail.getTransaction();
		String version = detail.getVersion();
		
		// For a list of values, permissions are checked against the parent transaction sent in the
		// *_PADRE fields; any missing field becomes "0".
		if (isLOV(detail)){
			subsystem = getFieldValue(detail, "CSUBSISTEMA_PADRE");
			transaction = getFieldValue(detail, "CTRANSACCION_PADRE");
			version = getFieldValue(detail, "VERSIONTRANSACCION_PADRE");			
		}
		
		if (isInternalTransaction(subsystem, transaction, version))
			return detail;
		
		TuserKey tuKey = new TuserKey(detail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
		
		if (tu == null)
			return detail;

		Integer cpersona = tu.getCpersona();
		
		TusercompanyKey tucKey = new TusercompanyKey(detail.getCompany(), detail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tusercompany tuc = (Tusercompany) Helper.getBean(Tusercompany.class, tucKey);
		
		// A missing company-user row does not end the check; only a known role other than
		// applicant or authorizer does.
		if (tuc != null && tuc.getCrol() != OfficeRoleType.APPLICANT.getRol().intValue() && tuc.getCrol() != OfficeRoleType.AUTHORIZER.getRol().intValue())
			return detail;
		
		fillAccountFields();
		
		// When all three parent fields were absent, each "0", the check falls back to the
		// request's own transaction.
		if (subsystem.equals("0") && transaction.equals("0") && version.equals("0")){
			subsystem = detail.getSubsystem();
			transaction = detail.getTransaction();
			version = detail.getVersion();
		}
		
		UtilHB util = new UtilHB(HQL_ALLOWED_TRANSACTIONS);
		util.setInteger("crol", detail.getRole());
		util.setInteger("cia", detail.getCompany());
		util.setString("subsystem", subsystem);
		util.setString("transaction", transaction);
		util.setString("version", version);
		util.setString("user", detail.getUser());
		util.setInteger("cperson", cpersona);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Tibankingroltransaction> ltirt = util.getList(false);
				
		// With no grant row, the transaction is refused for this user, whatever accounts are
		// involved.
		if (ltirt.isEmpty()){
			throw new TorravioException("OBA-XXX", "TRANSACCION DE OFFICE BANKING NO PERMITIDA PARA EL USUARIO");
		}
		
		Set<String> sa = new HashSet<String>();
		for (Tibankingroltransaction tirt : ltirt){
			sa.add(tirt.getPk().getCcuenta());
		}
		
		lookupAllowedAccounts(detail, sa);
		return detail;
	}
	
	/**
	 * A record is removed at its first non-empty account field whose value is not in sa; records
	 * with no such field are kept. With sa={A}, a record with CCUENTA=B is removed, and a blank
	 * CUENTAP is ignored.
	 */
	private void lookupAllowedAccounts(Detail detail, Set<String> sa){
		
		for (Table table : detail.getTables()){
			
			boolean modified = false;
			Iterator<Record> ir = table.getRecords().iterator();
			Record record;
			while (ir.hasNext()){
				record = ir.next();
				for (Field field : record.getFields()){
					if (fieldNotEmpty(field) && L_ACCOUNT_FIELDS.contains(field.getName())){
						String account = field.getStringValue();
						if (!sa.contains(account)){							
							// Removing through the iterator keeps the loop valid; break stops
							// checking the other fields of a record already removed.
							ir.remove();
							modified = true;
							break;
						}
					}
				}
			}			
			
			// Cleanup and renumbering run only after a removal, so untouched tables keep their
			// numbering.
			if (modified){
				table.clearEmptyRecords();
				table.reassignRecordNumbers();
			}
		}
	}
	
	private boolean fieldNotEmpty(Field field){
		return (field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue()));
	}
	
	private void fillAccountFields(){
		// The list is static: fill it only once
		synchronized (L_ACCOUNT_FIELDS) {
			if (!L_ACCOUNT_FIELDS.isEmpty())
				return;
			L_ACCOUNT_FIELDS.add("CCUENTA");
			L_ACCOUNT_FIELDS.add("CUENTAP");
			L_ACCOUNT_FIELDS.add("CUENTAPREST");
		}
	}
	
	/**
	 * Returns "0" for a missing, null or blank field, the marker tested later to detect an absent
	 * parent transaction.
	 */
	private String getFieldValue(Detail pDetail, String fieldName) {
		Field field = pDetail.findFieldByName(fieldName);
		if (field!=null && field.getValue()!= null && StringUtils.isNotBlank(field.getStringValue()))
			return field.getStringValue();
		return "0";
	}
	
	/**
	 * A transaction counts as a list of values when its Transactionid row has listavalor "1"; an
	 * unknown transaction gives false.
	 */
	private boolean isLOV(Detail pDetail){
		TransactionidKey tidKey = new TransactionidKey(pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion());
		Transactionid tid = (Transactionid) Helper.getBean(Transactionid.class, tidKey);
		return (tid != null && "1".equals(tid.getListavalor()));
	}
	
	private boolean isInternalTransaction(String subsystem, String transaction, String version){
		TransactionidKey tidKey = new TransactionidKey(subsystem, transaction, version);
		Transactionid tid = (Transactionid) Helper.getBean(Transactionid.class, tidKey);
		return (tid != null && "1".equals(tid.getInterna()));
	}

}
