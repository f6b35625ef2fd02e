// Stand-in for the host's persistence entity of table TMAPEOUSUARIOS.
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMAPEOUSUARIOS")
public class Tusermapping {

	@EmbeddedId
	private TusermappingKey pk;
	private String cusuario;
	private String email;

	public String getCusuario() {
		return cusuario;
	}
}
