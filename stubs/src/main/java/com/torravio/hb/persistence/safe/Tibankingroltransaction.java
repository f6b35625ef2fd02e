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

	public TibankingroltransactionKey getPk() {
		return pk;
	}
}
