/*
 * Query command that calls Helper.closeAuxiliarSession and returns the incoming Detail unchanged,
 * so it adds no data.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class CloseFit1Session extends QueryCommand 
{

	@Override
	public Detail execute(Detail detail) throws Exception {
		
		Helper.closeAuxiliarSession();
		
		return detail;
	}

}
