/*
 * Query command that takes a session from HbSessionAuxiliar.getInstance(), stores it with
 * Helper.setAuxiliarSession, and returns the Detail unchanged.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class OpenFit1Session extends QueryCommand 
{

	@Override
	public Detail execute(Detail detail) throws Exception {
		
		Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
		
		return detail;
	}

}
