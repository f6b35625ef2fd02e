// Stand-in for the host's persistence entity of table TCARDID.
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCARDID")
public class Tcardid {

	@EmbeddedId
	private TcardidKey pk;
	private String csubsistema;
	private Integer cservicio;
	private String tarjetavirtual;

	public Tcardid() {
	}

	public Tcardid(TcardidKey pk, String csubsistema, Integer cservicio, String tarjetavirtual) {
		this.pk = pk;
		this.csubsistema = csubsistema;
		this.cservicio = cservicio;
		this.tarjetavirtual = tarjetavirtual;
	}
}
