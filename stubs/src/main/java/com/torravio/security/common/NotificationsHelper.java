// Stand-in for the host's notifications: users' e-mail addresses and the forgotten-password mail.
package com.torravio.security.common;

import com.torravio.common.MailSender;
import com.torravio.dto.management.Detail;
import com.torravio.security.util.UserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class NotificationsHelper {

	private static final Logger LOG = Logger.getLogger(NotificationsHelper.class);

	public static String getUserEmail(String user) {
		return UserUtils.getUserEmail(user);
	}

	public static void sendEmailForgotPassword(Detail detail, String newPassword, Integer minutes, Date accountingDate) {
		String email = getUserEmail(detail.getUser());
		if (email == null) {
			LOG.warn("El usuario " + detail.getUser() + " no tiene direccion de correo: clave temporal no enviada");
			return;
		}
		String body = "Estimado usuario " + detail.getUser() + ": su clave temporal es " + newPassword
				+ " y vence en " + minutes + " minutos (fecha contable "
				+ new SimpleDateFormat("yyyy-MM-dd").format(accountingDate) + ").";
		new MailSender("Recuperacion de clave", body, email).start();
	}
}
