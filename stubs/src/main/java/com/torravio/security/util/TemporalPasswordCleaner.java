// Stand-in for the host's temporary-password cleaner: restores the previous password if the temporary one is still set.
package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.conectivity.HbSession;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class TemporalPasswordCleaner implements Runnable {

	private static final Logger LOG = Logger.getLogger(TemporalPasswordCleaner.class);

	private final String cusuario;

	private final String newEncPwd;

	private final String prevEncPwd;

	private final Timestamp prevExpiry;

	public TemporalPasswordCleaner(String cusuario, String newEncPwd, String prevEncPwd, Timestamp prevExpiry) {
		this.cusuario = cusuario;
		this.newEncPwd = newEncPwd;
		this.prevEncPwd = prevEncPwd;
		this.prevExpiry = prevExpiry;
	}

	@Override
	public void run() {
		Session session = HbSession.getInstance().getSession();
		try {
			Transaction tx = session.beginTransaction();
			Tpassworduser password = session.get(Tpassworduser.class,
					new TpassworduserKey(cusuario, ApplicationDates.getDefaultExpiryTimestamp()));
			if (password != null && newEncPwd.equals(password.getPassword())) {
				password.setPassword(prevEncPwd);
				password.setFcaducidadpassword(prevExpiry);
				LOG.info("Clave temporal del usuario " + cusuario + " vencida: se restaura la anterior");
			}
			tx.commit();
		} catch (RuntimeException e) {
			LOG.error("No se pudo restaurar la clave del usuario " + cusuario, e);
		} finally {
			session.close();
		}
	}
}
