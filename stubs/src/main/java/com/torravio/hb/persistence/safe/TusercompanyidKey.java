// Stand-in for the host's persistence key of table TCOMPANIAUSUARIOSID.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusercompanyidKey implements Serializable {

	private Integer cpersona_compania;
	private String cusuario;

	public TusercompanyidKey() {
	}

	public TusercompanyidKey(Integer cpersona_compania, String cusuario) {
		this.cpersona_compania = cpersona_compania;
		this.cusuario = cusuario;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TusercompanyidKey)) {
			return false;
		}
		TusercompanyidKey k = (TusercompanyidKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cusuario, k.cusuario);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cusuario);
	}
}
