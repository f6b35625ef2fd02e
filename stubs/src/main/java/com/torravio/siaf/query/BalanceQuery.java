// Stand-in for the SIAF balance query: field SALDO = the account's available balance (VSALDODISPONIBLE).
package com.torravio.siaf.query;

import com.torravio.dto.management.Detail;
import com.torravio.view.acco.AccountBalances;

public class BalanceQuery {

	private String cuenta;

	public void setCuenta(String cuenta) {
		this.cuenta = cuenta;
	}

	public Detail execute(Detail detail) {
		detail.findFieldByNameCreate("SALDO").setValue(AccountBalances.availableBalance(cuenta, detail.getCompany()));
		return detail;
	}
}
