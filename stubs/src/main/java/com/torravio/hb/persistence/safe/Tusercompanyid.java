// Stand-in for the host's persistence entity of table TCOMPANIAUSUARIOSID.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAUSUARIOSID")
public class Tusercompanyid {

	@EmbeddedId
	private TusercompanyidKey pk;
	private Integer ccodigousuario;

	public Tusercompanyid() {
	}

	public Tusercompanyid(TusercompanyidKey pk, Integer ccodigousuario) {
		this.pk = pk;
		this.ccodigousuario = ccodigousuario;
	}
}
