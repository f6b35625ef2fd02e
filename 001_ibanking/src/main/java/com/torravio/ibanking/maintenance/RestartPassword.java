/*
 * Resets a user's password. CUSUARIO and PASSWORD are read from the request, and both the user and
 * its password row are looked up under the default expiry date. The new password is stored
 * encrypted through Decrypt, with the password expiry date cleared.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class RestartPassword extends MaintenanceCommand {

		

	public Detail executeNormal(Detail detail) throws Exception {
		
		String cusuario = (String)detail.findFieldByNameCreate("CUSUARIO").getValue();
		String password = (String)detail.findFieldByNameCreate("PASSWORD").getValue();

		// Only CUSUARIO is checked for null; each failed lookup below raises IBK003 with the user
		// code.
		if(cusuario == null ) {
			throw new TorravioException("IBK001","VALORES NO ENVIADOS",new Object[]{});
		}		
		TuserKey userKey = new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		Tuser user = Helper.getSession().get(Tuser.class, userKey);

		if(user==null){				
			throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[]{cusuario});
		}
		Decrypt decrypt= new Decrypt();
		TpassworduserKey passworduserKey = new TpassworduserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		Tpassworduser passworduser = Helper.getSession().get(Tpassworduser.class, passworduserKey);
		if(passworduser==null){
			throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[]{cusuario});
		}
		passworduser.setPassword(decrypt.encrypt(password));	
		// Clearing fcaducidadpassword is what separates this from the direct path in
		// PasswordOfficeUser, which keeps the existing expiry date.
		passworduser.setFcaducidadpassword(null);
		Helper.saveOrUpdate(passworduser);
		return detail;
	}
	
	
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	
}
