/*
 * Security command that calls Helper.closeAuxiliarSession and returns the incoming Detail
 * unchanged, adding no fields of its own.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityCommand;

public class CloseFit1SessionForSecurity extends SecurityCommand 
{

	@Override
	public Detail execute(Detail detail) throws Exception {
		
		Helper.closeAuxiliarSession();
		
		return detail;
	}

}
