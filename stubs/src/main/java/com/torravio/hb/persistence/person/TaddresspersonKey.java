// Stand-in for the host's persistence key of table TPERSONADIRECCIONES.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonKey implements Serializable {

	private Integer cpersona;
	private Timestamp fhasta;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaddresspersonKey)) {
			return false;
		}
		TaddresspersonKey k = (TaddresspersonKey) o;
		return Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, fhasta);
	}
}
