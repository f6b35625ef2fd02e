// Stand-in for the host's persistence entity of table TPERSONCARDID.
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONCARDID")
public class Tpersoncardid {

	@EmbeddedId
	private TpersoncardidKey pk;

	public Tpersoncardid() {
	}

	public Tpersoncardid(TpersoncardidKey pk) {
		this.pk = pk;
	}
}
