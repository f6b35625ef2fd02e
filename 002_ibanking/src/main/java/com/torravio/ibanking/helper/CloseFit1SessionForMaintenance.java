/*
 * Maintenance command whose normal path calls Helper.closeAuxiliarSession and returns the Detail
 * unchanged; the reverse path does nothing but return the Detail.
 */
package com.torravio.ibanking.helper;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CloseFit1SessionForMaintenance extends MaintenanceCommand 
{

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		Helper.closeAuxiliarSession();
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		
		
		return detail;
	}

}
