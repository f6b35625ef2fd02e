// Stand-in for the host's persistence entity of table TCUENTASENRUTAIBANKINGID.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASENRUTAIBANKINGID")
public class Tibankingaccountinrouteid {

	@EmbeddedId
	private TibankingaccountinrouteidKey pk;

	public Tibankingaccountinrouteid() {
	}

	public Tibankingaccountinrouteid(TibankingaccountinrouteidKey pk) {
		this.pk = pk;
	}
}
