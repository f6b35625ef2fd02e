/*
 * Expires the internet banking message that matches a company, person, user and message number.
 * The last three come from Detail fields and the company comes from the Detail itself. Missing
 * inputs raise IBK001, and a missing message raises IBK008 naming the message and the user.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuseribankingmessage;
import com.torravio.hb.persistence.safe.TuseribankingmessageKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AlertMessageBanking extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		
		Integer cpersona_compania = detail.getCompany();
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);
		// CUSUARIO is cast, not converted, so it must already arrive as a String.
		String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
		Integer smensaje = BeanManager.convertObject(detail.findFieldByNameCreate("SMENSAJE").getValue(),Integer.class);

		if (cpersona == null || cusuario == null || smensaje == null) {
			throw new TorravioException("IBK001","VALORES NO ENVIADOS",new Object[0]);
		}

		// Keying with the default expiry timestamp finds only the row carrying that end date.
		TuseribankingmessageKey useribankingmessageKey = new TuseribankingmessageKey(cpersona,cusuario, smensaje,cpersona_compania,ApplicationDates.getDefaultExpiryTimestamp());
		Tuseribankingmessage useribankingmessage = Helper.getSession().get(Tuseribankingmessage.class,useribankingmessageKey);
		if (useribankingmessage == null) {
			throw new TorravioException("IBK008","NO EXISTE EL MENSAJE {0} PARA EL USUARIO {1}",new Object[] { smensaje, cusuario });
		}
		
		Helper.expire(useribankingmessage);
		
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
