// Stand-in for the host's persistence key of table TUSUARIOPASSWORD.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpassworduserKey implements Serializable {

	private String cusuario;
	private Timestamp fhasta;

	public TpassworduserKey() {
	}

	public TpassworduserKey(String cusuario, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TpassworduserKey)) {
			return false;
		}
		TpassworduserKey k = (TpassworduserKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, fhasta);
	}
}
