// Stand-in for the host's persistence key of table TSUBSISTEMATRANSACCIONES.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionKey implements Serializable {

	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String cidioma;
	private Timestamp fhasta;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TransactionKey)) {
			return false;
		}
		TransactionKey k = (TransactionKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(cidioma, k.cidioma)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, cidioma, fhasta);
	}
}
