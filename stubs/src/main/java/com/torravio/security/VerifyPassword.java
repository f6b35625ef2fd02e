// Stand-in for the host's password check: compares the request's password with the user's stored one.
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;

import org.apache.log4j.Logger;

public class VerifyPassword extends SecurityCommand {

	private static final Logger LOG = Logger.getLogger(VerifyPassword.class);

	@Override
	public Detail execute(Detail detail) throws Exception {
		Tpassworduser stored = getPasswordUser(detail.getUser());
		String given = detail.getPassword();
		if (given == null || !new Decrypt().encrypt(given).equals(stored.getPassword())) {
			manejarNumeroIntentos(detail);
			throw new TorravioException("SEG002", "CLAVE INCORRECTA");
		}
		return detail;
	}

	/** Counts the failed attempt on the user's current password row (kept when the request commits it). */
	protected void manejarNumeroIntentos(Detail detail) {
		Helper.getSession().createSQLQuery("UPDATE TUSUARIOPASSWORD SET INTENTOSFALLIDOS = COALESCE(INTENTOSFALLIDOS, 0) + 1 "
				+ "WHERE CUSUARIO = :cusuario AND FHASTA = :fhasta").setParameter("cusuario", detail.getUser())
				.setParameter("fhasta", ApplicationDates.getDefaultExpiryTimestamp()).executeUpdate();
		LOG.warn("Intento fallido del usuario " + detail.getUser());
	}

	/** The user's current password row; throws when the user is unknown. */
	static Tpassworduser getPasswordUser(String cusuario) {
		TpassworduserKey key = new TpassworduserKey(cusuario, ApplicationDates.getDefaultExpiryTimestamp());
		Tpassworduser stored = (Tpassworduser) Helper.getSession().get(Tpassworduser.class, key);
		if (stored == null) {
			throw new TorravioException("SEG001", "NO EXISTE EL USUARIO {0}", cusuario);
		}
		return stored;
	}
}
