// Stand-in for the host's account balances: available balance from VSALDODISPONIBLE; accountant = available, no retentions.
package com.torravio.view.acco;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;
import java.util.Date;

public class AccountBalances {

	private static final String SQL_AVAILABLE = "select SALDODISPONIBLE from VSALDODISPONIBLE "
			+ "where CCUENTA = :ccuenta and CPERSONA_COMPANIA = :compania";

	private final BigDecimal available;

	public AccountBalances(Taccount account, Date expiry) {
		available = availableBalance(account.getPk().getCcuenta(), account.getPk().getCpersona_compania());
	}

	public BigDecimal getAccountant() {
		return available;
	}

	public BigDecimal getAvailable() {
		return available;
	}

	public BigDecimal getLocalretentions() {
		return BigDecimal.ZERO;
	}

	/** The account's available balance; zero when it has no balance row. */
	public static BigDecimal availableBalance(String ccuenta, Integer company) {
		Object balance = Helper.getSession().createSQLQuery(SQL_AVAILABLE).setParameter("ccuenta", ccuenta)
				.setParameter("compania", company).setMaxResults(1).uniqueResult();
		return balance == null ? BigDecimal.ZERO : new BigDecimal(balance.toString());
	}
}
