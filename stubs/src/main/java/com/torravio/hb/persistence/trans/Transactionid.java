// Stand-in for the host's persistence entity of table TSUBSISTEMATRANSACCIONESID.
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONESID")
public class Transactionid {

	@EmbeddedId
	private TransactionidKey pk;
	private String interna;
	private String listavalor;

	public String getInterna() {
		return interna;
	}

	public String getListavalor() {
		return listavalor;
	}
}
