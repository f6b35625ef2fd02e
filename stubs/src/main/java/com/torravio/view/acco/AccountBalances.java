// Stand-in for the host's account balances: available, book (accountant) and retained balance from VSALDODISPONIBLE.
package com.torravio.view.acco;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;
import java.util.Date;

public class AccountBalances {

	private static final String SQL_BALANCES = "select SALDODISPONIBLE, SALDOCONTABLE, SALDORETENIDO from VSALDODISPONIBLE "
			+ "where CCUENTA = :ccuenta and CPERSONA_COMPANIA = :compania";

	private final Object[] balances;

	public AccountBalances(Taccount account, Date expiry) {
		balances = balances(account.getPk().getCcuenta(), account.getPk().getCpersona_compania());
	}

	public BigDecimal getAccountant() {
		return amount(balances, 1);
	}

	public BigDecimal getAvailable() {
		return amount(balances, 0);
	}

	public BigDecimal getLocalretentions() {
		return amount(balances, 2);
	}

	/** The account's available balance; zero when it has no balance row. */
	public static BigDecimal availableBalance(String ccuenta, Integer company) {
		return amount(balances(ccuenta, company), 0);
	}

	private static Object[] balances(String ccuenta, Integer company) {
		return (Object[]) Helper.getSession().createSQLQuery(SQL_BALANCES).setParameter("ccuenta", ccuenta)
				.setParameter("compania", company).setMaxResults(1).uniqueResult();
	}

	private static BigDecimal amount(Object[] balances, int index) {
		return balances == null || balances[index] == null ? BigDecimal.ZERO : new BigDecimal(balances[index].toString());
	}
}
