/*
 * Works out the person code for the request and applies it as a filter to configured tables. A
 * non-blank CPERSONA field is used as given. Otherwise the current user's Tuser record at the
 * default expiry is loaded, and its person code is written back into CPERSONA. An empty SID is
 * filled with the session id. processCriteriaValues then sets that person code on each table named
 * in the command parameter.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.CriterionType;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.query.QueryCommand;

import org.apache.commons.lang.StringUtils;

public class RetrieveUserInformation extends QueryCommand {

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Field fClient = pDetail.findFieldByName("CPERSONA");
		Integer cpersona = 0;
		// A missing field and a blank value both fall through to the user lookup.
		if (fClient != null && !StringUtils.isBlank(fClient.getStringValue())) {
			cpersona = fClient.getIntegerValue();
		} else {
			String user = pDetail.getUser();
			TuserKey tuKey = new TuserKey(user,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
			if (tu != null && tu.getCpersona() != null) {
				pDetail.findFieldByNameCreate("CPERSONA").setValue(
						tu.getCpersona());
				cpersona = tu.getCpersona();
			} else {
				// No person linked to the user aborts with VIS928 before SID or any criterion is
				// touched.
				throw new TorravioException("VIS928",
						"NO EXISTE UNA PERSONA ASOCIADA AL USUARIO", new Object[0]);
			}
		}
		Field fSid = pDetail.findFieldByName("SID");
		if (fSid == null || StringUtils.isBlank(fSid.getStringValue())) {
			pDetail.findFieldByNameCreate("SID").setValue(
					pDetail.getSessionid());
		}
		processCriteriaValues(pDetail, cpersona);
		return pDetail;
	}

	private void processCriteriaValues(Detail pDetail, Integer cpersona) {
		// The parameter is a comma-separated list of TABLE.COLUMN entries. For example,
		// "A.CPERSONA,B.CPERSONA" targets column CPERSONA of tables A and B. Each entry needs a
		// dot. Only the whole string is trimmed, so spaces after commas stay in the table names.
		String tablesCriteriaToApply = getParameter();
		if (StringUtils.isNotBlank(tablesCriteriaToApply)) {
			String[] tablesToApply = tablesCriteriaToApply.trim().split(",");
			for (String tableToApply : tablesToApply) {
				String[] tableField = tableToApply.split("\\.");
				Table table = pDetail.findTableByName(tableField[0]);
				// Entries naming a table absent from the Detail are skipped without error.
				if (table != null) {
					// An existing criterion is looked up first as NORMAL, then as JOIN. If found,
					// only its value is replaced and its condition is kept. Otherwise a new
					// equality criterion on the table alias is added.
					Criterion cCpersonaCliente = table.findCriterionByName(
							tableField[1], CriterionType.NORMAL);
					if (cCpersonaCliente == null) {
						cCpersonaCliente = table.findCriterionByName(
								tableField[1], CriterionType.JOIN);
					}
					if (cCpersonaCliente == null) {
						cCpersonaCliente = new Criterion(table.getAlias(),
								tableField[1], cpersona);
						cCpersonaCliente.setCondition("=");
						table.addCriterion(cCpersonaCliente);
					} else {
						cCpersonaCliente.setValue(cpersona);
					}
				}
			}
		}
	}

}
