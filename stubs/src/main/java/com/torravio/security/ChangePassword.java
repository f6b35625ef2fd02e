// Stand-in for the host's password change: stores field PASSWORD, encrypted, as the password of the user in field USUARIO.
package com.torravio.security;

import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tpassworduser;

public class ChangePassword {

	public Detail executeNormal(Detail detail) throws Exception {
		String password = detail.findFieldByNameCreate("PASSWORD").getStringValue();
		if (password.length() == 0) {
			throw new TorravioException("SEG003", "NO SE ENVIO LA NUEVA CLAVE");
		}
		Tpassworduser stored = VerifyPassword.getPasswordUser(detail.findFieldByNameCreate("USUARIO").getStringValue());
		stored.setPassword(new Decrypt().encrypt(password));
		stored.setFcaducidadpassword(null);
		Helper.saveOrUpdate(stored);
		return detail;
	}
}
