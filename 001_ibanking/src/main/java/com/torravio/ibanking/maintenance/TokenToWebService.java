/*
 * Issues an encrypted random token for a banking user and records it with an expiry. The code
 * field carries status through the steps. verifyUser may set it to "1" (no user or mapping) or "3"
 * (status not ACT), and getSendingPassPharse sets it to "2" when the company parameter is missing.
 * Each later step runs only while code is still "0". The encrypted token, the code and its message
 * from DescriptionCodes are written back into the Detail.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Crypto;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.safe.Ttokenibanking;
import com.torravio.hb.persistence.safe.TtokenibankingKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.uci.Tusermapping;
import com.torravio.hb.persistence.uci.TusermappingKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TokenToWebService extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private static final SecureRandom RANDOM = new SecureRandom();

	private String sendingpassPhrase;

	/**
	 * Starts at "0" per instance and is only ever moved away from "0".
	 */
	private String code = "0";

	/**
	 * Seconds added to the database timestamp to form the token expiry.
	 */
	private int tokenavailableperiod;

	/**
	 * verifyUser may replace this with the mapped user, and registerToken stores the token under
	 * the final value.
	 */
	private String cuser;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		// findFieldByName without Create, so the CUSUARIO and RUC fields must be present.
		cuser = (String) detail.findFieldByName("CUSUARIO").getValue();

		verifyUser((String) detail.findFieldByName("RUC").getValue());

		if (code.compareTo("0") == 0) {
			this.getSendingPassPharse(detail.getCompany());
			if (code.compareTo("0") == 0) {
				PropertiesHandler ph = new PropertiesHandler("security");
				Crypto crypto = new Crypto(sendingpassPhrase, ph.getStringValue("algorithm"));
				String encrypted_token = crypto.encrypt(this.generateToken());

				registerToken(encrypted_token);

				detail.findFieldByNameCreate("TOKEN").setValue(encrypted_token);
			}
		}

		detail.findFieldByNameCreate("CODE").setValue(this.code);
		detail.findFieldByNameCreate("MESSAGECODE").setValue(this.getMessageFromCode(code));

		return detail;
	}

	/**
	 * Builds 61 characters (i runs 0..60). Draws below 0.33 are shifted up by 0.3, and draws
	 * giving codes outside 33..126 are retried, so codes fall in 33..99. For example, 0.10 becomes
	 * 0.40, which is 40, '('. A draw of 0.01 becomes 0.31, which is 31, and is redrawn.
	 */
	private String generateToken() throws Exception {
		String token = "";
		double u = 0.0;
		for (int i = 0; i <= 60; i++) {
			int c = 0;
			do {
				u = RANDOM.nextDouble();
				if (u < 0.33)
					u += 0.3;
				c = new Double(u * 100).intValue();
			} while (c < 33 || c > 126);
			token += (char) c;
		}

		return token;
	}

	/**
	 * A direct user hit only needs status ACT. Otherwise the mapping keyed by (cuser, ruc, "2",
	 * default expiry) supplies another user id, which must itself exist and be ACT.
	 */
	private void verifyUser(String ruc) throws Exception {
		Tuser tuser = getTuser();

		Tusermapping tusermap;

		if (tuser == null) {
			// Verificamos si por el ruc si encontramos el mapeo del usuario
			if (ruc != null) {
				TusermappingKey userKey = new TusermappingKey(cuser, ruc, "2",
						ApplicationDates.getDefaultExpiryTimestamp());
				tusermap = Helper.getSession().get(Tusermapping.class, userKey);
				if (tusermap == null)
					code = "1";
				else {
					cuser = tusermap.getCusuario();
					tuser = getTuser();
					if (tuser != null) {
						if (tuser.getCestatususuario().compareTo("ACT") != 0) {
							code = "3";
						}
					} else
						code = "1";
				}
			} else
				code = "1";
		} else if (tuser.getCestatususuario().compareTo("ACT") != 0) {
			code = "3";
		}
	}

	private Tuser getTuser() throws Exception {
		TuserKey key = new TuserKey(this.cuser, ApplicationDates.getDefaultExpiryTimestamp());
		return Helper.getSession().get(Tuser.class, key);
	}

	/**
	 * The PASSPHRASE_ENVIO row supplies both the encryption passphrase (text value) and the
	 * validity period (numeric value).
	 */
	private void getSendingPassPharse(Integer company) throws Exception {
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(company, "PASSPHRASE_ENVIO",
				ApplicationDates.getDefaultExpiryTimestamp());
		Tsystemparametercompany systemParameter = Helper.getSession()
				.get(Tsystemparametercompany.class, key);
		if (systemParameter != null) {
			this.sendingpassPhrase = systemParameter.getValortexto();
			this.tokenavailableperiod = systemParameter.getValornumerico().intValue();
		} else
			this.code = "2";
	}

	/**
	 * The key includes the encrypted token. With a period of 300, fcaducidad is the database time
	 * plus five minutes, while the creation time uses the JVM clock.
	 */
	private void registerToken(String token) throws Exception {
		TtokenibankingKey key = new TtokenibankingKey(this.cuser, token,
				ApplicationDates.getDefaultExpiryTimestamp());
		Ttokenibanking ttoken = new Ttokenibanking(key, new Timestamp(System.currentTimeMillis()));
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(ApplicationDates.getInstance().getDataBaseTimestamp());
		gc.add(Calendar.SECOND, this.tokenavailableperiod);
		ttoken.setFcaducidad(new Timestamp(gc.getTimeInMillis()));
		Helper.save(ttoken);
	}

	/**
	 * The properties key is the status code itself, for example "2".
	 */
	private String getMessageFromCode(String pCode) throws Exception {
		PropertiesHandler ph = new PropertiesHandler("DescriptionCodes");
		return ph.getStringValue(pCode);
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
