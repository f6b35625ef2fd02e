/*
 * Copies the PIN field into the request's password and runs VerifyPassword on the request.
 */
package com.torravio.ibanking.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;
import com.torravio.security.VerifyPassword;

public class OfficeValidatePassword extends QueryCommand {

    /**
     *Sobre escribe el metodo Execute del QueryCommand
     */
    public Detail execute(Detail detail) throws Exception {

		// The PIN value becomes the detail's password before VerifyPassword runs on the same
		// detail.
		detail.setPassword((String) detail.findFieldByNameCreate("PIN").getValue());
		
		VerifyPassword verifyPassword = new VerifyPassword();
        verifyPassword.execute(detail);
    	
    	return detail;

    }

}
