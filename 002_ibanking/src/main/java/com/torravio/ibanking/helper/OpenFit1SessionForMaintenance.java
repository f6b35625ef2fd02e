/*
 * Maintenance command whose normal path takes a session from HbSessionAuxiliar.getInstance() and
 * stores it with Helper.setAuxiliarSession; the reverse path does nothing and returns the Detail
 * as received.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class OpenFit1SessionForMaintenance extends MaintenanceCommand 
{

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		
		return detail;
	}

}
