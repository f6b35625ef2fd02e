/*
 * Sets a user's status to the CESTATUSUSUARIO value and saves it. It fails with IBK001 without
 * CUSUARIO, or with IBK003 when no user row carries the default expiry timestamp.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class BlockOfficeUser  extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		
		String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
		// Only CUSUARIO is required; a null status is written onto the user as is.
		String cestatususuario = (String) detail.findFieldByNameCreate("CESTATUSUSUARIO").getValue();
		
		if (cusuario == null) {
			throw new TorravioException("IBK001","VALORES NO ENVIADOS",new Object[0]);
		}

		TuserKey userKey = new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		Tuser user = Helper.getSession().get(Tuser.class, userKey);
		if (user == null) {
			throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[] { cusuario });
		}
		
		user.setCestatususuario(cestatususuario);
		Helper.saveOrUpdate(user);
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
}
