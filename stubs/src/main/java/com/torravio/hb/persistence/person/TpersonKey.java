// Stand-in for the host's persistence key of table TPERSONA.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonKey implements Serializable {

	private Integer cpersona;
	private Timestamp fhasta;

	public TpersonKey() {
	}

	public TpersonKey(Integer cpersona, Timestamp fhasta) {
		this.cpersona = cpersona;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TpersonKey)) {
			return false;
		}
		TpersonKey k = (TpersonKey) o;
		return Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, fhasta);
	}
}
