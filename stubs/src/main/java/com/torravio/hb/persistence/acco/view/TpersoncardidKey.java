// Stand-in for the host's persistence key of table TPERSONCARDID.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersoncardidKey implements Serializable {

	private Integer cpersona;
	private Integer cpersona_compania;
	private String numerotarjeta;

	public TpersoncardidKey() {
	}

	public TpersoncardidKey(Integer cpersona, Integer cpersona_compania, String numerotarjeta) {
		this.cpersona = cpersona;
		this.cpersona_compania = cpersona_compania;
		this.numerotarjeta = numerotarjeta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TpersoncardidKey)) {
			return false;
		}
		TpersoncardidKey k = (TpersoncardidKey) o;
		return Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(numerotarjeta, k.numerotarjeta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, cpersona_compania, numerotarjeta);
	}
}
