// Stand-in for the host's persistence entity of table TSUBSISTEMATRANSACCIONES.
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUBSISTEMATRANSACCIONES")
public class Transaction {

	@EmbeddedId
	private TransactionKey pk;
	private String descripcion;

	public Transaction() {
	}

	public TransactionKey getPk() {
		return pk;
	}

	public void setPk(TransactionKey pk) {
		this.pk = pk;
	}
}
