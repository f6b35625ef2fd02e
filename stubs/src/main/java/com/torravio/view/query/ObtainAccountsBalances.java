// Stand-in for the host's balances query: table E-SALDOS gets SDISPONIBLE of the account in table TCUENTA.
package com.torravio.view.query;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.view.acco.AccountBalances;

public class ObtainAccountsBalances {

	public Detail execute(Detail detail) {
		Record account = detail.findTableByAlias("TCUENTA").getRecords().get(0);
		Record balance = new Record();
		balance.addField(new Field("SDISPONIBLE", AccountBalances.availableBalance(
				account.findFieldByName("CCUENTA").getStringValue(),
				account.findFieldByName("CPERSONA_COMPANIA").getIntegerValue())));
		detail.findTableByAlias("E-SALDOS").addRecord(balance);
		return detail;
	}
}
