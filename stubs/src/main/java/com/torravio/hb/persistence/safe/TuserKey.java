// Stand-in for the host's persistence key of table TUSUARIOS.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TuserKey implements Serializable {

	private String cusuario;
	private Timestamp fhasta;

	public TuserKey() {
	}

	public TuserKey(String cusuario, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TuserKey)) {
			return false;
		}
		TuserKey k = (TuserKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, fhasta);
	}
}
