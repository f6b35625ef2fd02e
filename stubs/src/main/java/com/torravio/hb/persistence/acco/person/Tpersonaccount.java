// Stand-in for the host's persistence entity of table TCUENTASPERSONA.
package com.torravio.hb.persistence.acco.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount {

	@EmbeddedId
	private TpersonaccountKey pk;

	public TpersonaccountKey getPk() {
		return pk;
	}
}
