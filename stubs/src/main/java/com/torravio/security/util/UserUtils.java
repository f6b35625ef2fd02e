// Stand-in for the host's user helpers: office-banking mapping (TMAPEOUSUARIOS, CTIPOBANCA '2') and e-mail addresses.
package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;

import org.apache.commons.lang.StringUtils;

public class UserUtils {

	private static final String HQL_MAPPING = "select o.pk.codigousuario, o.email from com.torravio.hb.persistence.uci.Tusermapping o "
			+ "where o.cusuario = :cusuario and o.pk.ctipobanca = '2' and o.pk.fhasta = :fhasta";

	private static final String HQL_ADDRESS = "select ta.direccion from com.torravio.hb.persistence.person.Taddressperson ta "
			+ "where ta.pk.cpersona = :cpersona and ta.pk.fhasta = :fhasta and ta.ctipodireccion = 'CE'";

	public static boolean isOfficeBankingUser(String user) {
		return getMapping(user) != null;
	}

	public static String getOfficeBankingUsername(String user) {
		Object[] mapping = getMapping(user);
		return mapping == null ? user : (String) mapping[0];
	}

	public static String getUserEmail(String user) {
		return getUserEmail(user, true);
	}

	/** The office-banking mapping's address when asked for and present, else the person's 'CE' address; null if none. */
	public static String getUserEmail(String user, boolean officeBankingUser) {
		Object[] mapping = officeBankingUser ? getMapping(user) : null;
		String email = mapping == null ? null : (String) mapping[1];
		if (StringUtils.isBlank(email)) {
			Tuser tuser = (Tuser) Helper.getSession().get(Tuser.class,
					new TuserKey(user, ApplicationDates.getDefaultExpiryTimestamp()));
			if (tuser != null && tuser.getCpersona() != null) {
				email = (String) Helper.getSession().createQuery(HQL_ADDRESS).setParameter("cpersona", tuser.getCpersona())
						.setParameter("fhasta", ApplicationDates.getDefaultExpiryTimestamp()).setMaxResults(1).uniqueResult();
			}
		}
		return StringUtils.isBlank(email) ? null : email.trim();
	}

	/** {codigousuario, email} of the user's current office-banking mapping, or null. */
	private static Object[] getMapping(String user) {
		return (Object[]) Helper.getSession().createQuery(HQL_MAPPING).setParameter("cusuario", user)
				.setParameter("fhasta", ApplicationDates.getDefaultExpiryTimestamp()).setMaxResults(1).uniqueResult();
	}
}
