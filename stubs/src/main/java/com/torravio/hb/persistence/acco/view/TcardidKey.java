// Stand-in for the host's persistence key of table TCARDID.
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcardidKey implements Serializable {

	private Integer cpersona_compania;
	private String numerotarjeta;

	public TcardidKey() {
	}

	public TcardidKey(Integer cpersona_compania, String numerotarjeta) {
		this.cpersona_compania = cpersona_compania;
		this.numerotarjeta = numerotarjeta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TcardidKey)) {
			return false;
		}
		TcardidKey k = (TcardidKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(numerotarjeta, k.numerotarjeta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, numerotarjeta);
	}
}
