// Stand-in for the host's transaction data helper: the current Taccount row of an account.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

public class TransactionData {

	public Taccount getAccount(int company, String ccuenta) {
		return (Taccount) Helper.getSession().get(Taccount.class,
				new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), company));
	}
}
