// Stand-in for the host's persistence key of table TCUENTASPERSONA.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonaccountKey implements Serializable {

	private String ccuenta;
	private Integer cpersona_compania;
	private Timestamp fhasta;
	private Integer cpersona;

	public Integer getCpersona() {
		return cpersona;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TpersonaccountKey)) {
			return false;
		}
		TpersonaccountKey k = (TpersonaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(cpersona, k.cpersona);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania, fhasta, cpersona);
	}
}
