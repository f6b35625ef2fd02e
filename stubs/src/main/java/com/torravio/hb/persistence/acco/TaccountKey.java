// Stand-in for the host's persistence key of table TCUENTA.
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountKey implements Serializable {

	private String ccuenta;
	private Timestamp fhasta;
	private Integer cpersona_compania;

	public TaccountKey() {
	}

	public TaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
		this.ccuenta = ccuenta;
		this.fhasta = fhasta;
		this.cpersona_compania = cpersona_compania;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaccountKey)) {
			return false;
		}
		TaccountKey k = (TaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, fhasta, cpersona_compania);
	}
}
