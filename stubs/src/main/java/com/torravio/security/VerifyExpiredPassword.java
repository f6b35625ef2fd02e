// Stand-in for the host's password-expiry helper: the branch's accounting date and the accounting date-time.
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class VerifyExpiredPassword {

	public static Taccountingdatebranch getAccountingdate(Integer company, Integer branch) {
		return (Taccountingdatebranch) Helper.getSession().get(Taccountingdatebranch.class,
				new TaccountingdatebranchKey(company, branch, ApplicationDates.getDefaultExpiryTimestamp()));
	}

	/** The accounting date with the current time of day. */
	public static Date getAccountingDateTime(Date accountingDate) {
		Date now = new Date();
		long timeOfDay = now.getTime() - DateUtils.truncate(now, Calendar.DATE).getTime();
		return new Date(DateUtils.truncate(accountingDate, Calendar.DATE).getTime() + timeOfDay);
	}
}
