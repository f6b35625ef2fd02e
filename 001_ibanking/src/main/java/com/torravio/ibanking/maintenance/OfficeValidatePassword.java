/*
 * Verifies the PIN sent with the request by copying it into the detail's password before
 * VerifyPassword runs on that same detail; reversal leaves the detail unchanged.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.VerifyPassword;

public class OfficeValidatePassword extends MaintenanceCommand{

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		detail.setPassword((String) detail.findFieldByNameCreate("PIN").getValue()) ;		
		VerifyPassword verifyPassword = new VerifyPassword();
		verifyPassword.execute(detail);
		return detail;
	}

	@Override
	public Detail executeReverse (Detail detail) throws Exception {
		return detail ;
	} 

}
