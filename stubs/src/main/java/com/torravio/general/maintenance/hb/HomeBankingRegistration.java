// Stand-in for the host's home-banking registration: logs the request and returns the same Detail.
package com.torravio.general.maintenance.hb;

import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public class HomeBankingRegistration {

	public Detail executeNormal(Detail detail) throws Exception {
		Logger.getLogger(HomeBankingRegistration.class).info("Registro de homebanking solicitado por " + detail.getUser());
		return detail;
	}
}
