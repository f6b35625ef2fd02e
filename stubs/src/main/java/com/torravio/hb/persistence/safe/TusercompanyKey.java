// Stand-in for the host's persistence key of table TCOMPANIAUSUARIOS.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusercompanyKey implements Serializable {

	private Integer cpersona_compania;
	private String cusuario;
	private Timestamp fhasta;

	public TusercompanyKey() {
	}

	public TusercompanyKey(Integer cpersona_compania, String cusuario, Timestamp fhasta) {
		this.cpersona_compania = cpersona_compania;
		this.cusuario = cusuario;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TusercompanyKey)) {
			return false;
		}
		TusercompanyKey k = (TusercompanyKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cusuario, fhasta);
	}
}
