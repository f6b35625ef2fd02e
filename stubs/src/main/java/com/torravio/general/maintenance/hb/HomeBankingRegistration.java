// Stand-in for the host's home-banking registration: keeps the request (user, company, time and the request Detail
// as XML) in table TSOLICITUDHOMEBANKING of the MAIN database, for an office to finish, and returns the same Detail.
package com.torravio.general.maintenance.hb;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public class HomeBankingRegistration {

	private static final String SQL_INSERT = "insert into TSOLICITUDHOMEBANKING (CUSUARIO, CPERSONA_COMPANIA, FSOLICITUD, DETALLE) "
			+ "values (:usuario, :compania, current_timestamp, :detalle)";

	public Detail executeNormal(Detail detail) throws Exception {
		Helper.createSQLQuery(SQL_INSERT).setParameter("usuario", detail.getUser()).setParameter("compania", detail.getCompany())
				.setParameter("detalle", detail.toXml()).executeUpdate();
		Logger.getLogger(HomeBankingRegistration.class).info("Registro de homebanking solicitado por " + detail.getUser());
		return detail;
	}
}
