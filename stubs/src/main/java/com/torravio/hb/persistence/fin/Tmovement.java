// Stand-in for the host's persistence entity of table TMOVIMIENTOS.
package com.torravio.hb.persistence.fin;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement {

	@EmbeddedId
	private TmovementKey pk;
	private String ccuenta;
	private String cusuario;
	private Integer cpersona_compania;

	public TmovementKey getPk() {
		return pk;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	public String getCusuario() {
		return cusuario;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}
}
