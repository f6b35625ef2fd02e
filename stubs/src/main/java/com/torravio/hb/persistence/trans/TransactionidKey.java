// Stand-in for the host's persistence key of table TSUBSISTEMATRANSACCIONESID.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionidKey implements Serializable {

	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;

	public TransactionidKey() {
	}

	public TransactionidKey(String csubsistema, String ctransaccion, String versiontransaccion) {
		this.csubsistema = csubsistema;
		this.ctransaccion = ctransaccion;
		this.versiontransaccion = versiontransaccion;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TransactionidKey)) {
			return false;
		}
		TransactionidKey k = (TransactionidKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
	}
}
