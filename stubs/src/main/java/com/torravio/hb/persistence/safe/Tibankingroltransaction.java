// Stand-in for the host's persistence entity of table TROLTRANSACCIONESIBANKING.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TROLTRANSACCIONESIBANKING")
public class Tibankingroltransaction {

	@EmbeddedId
	private TibankingroltransactionKey pk;

	public Tibankingroltransaction() {
	}

	public TibankingroltransactionKey getPk() {
		return pk;
	}

	public void setPk(TibankingroltransactionKey pk) {
		this.pk = pk;
	}
}
