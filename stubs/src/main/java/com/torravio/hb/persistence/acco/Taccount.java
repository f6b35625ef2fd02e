// Stand-in for the host's persistence entity of table TCUENTA.
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCUENTA")
public class Taccount {

	@EmbeddedId
	private TaccountKey pk;
	private Integer cpersona_cliente;

	public TaccountKey getPk() {
		return pk;
	}

	public Integer getCpersona_cliente() {
		return cpersona_cliente;
	}
}
