// Stand-in for the host's persistence key of table TUSUARIOSIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TuseribankingKey implements Serializable {

	private Integer cpersona;
	private Integer cpersona_compania;
	private String numerotarjeta;
	private Timestamp fhasta;

	public TuseribankingKey() {
	}

	public TuseribankingKey(Integer cpersona, Integer cpersona_compania, String numerotarjeta, Timestamp fhasta) {
		this.cpersona = cpersona;
		this.cpersona_compania = cpersona_compania;
		this.numerotarjeta = numerotarjeta;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TuseribankingKey)) {
			return false;
		}
		TuseribankingKey k = (TuseribankingKey) o;
		return Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(numerotarjeta, k.numerotarjeta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, cpersona_compania, numerotarjeta, fhasta);
	}
}
