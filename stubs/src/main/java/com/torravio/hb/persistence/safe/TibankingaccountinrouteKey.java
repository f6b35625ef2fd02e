// Stand-in for the host's persistence key of table TCUENTASENRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TibankingaccountinrouteKey implements Serializable {

	private String cusuario;
	private Integer numeroruta;
	private Integer cpersona_compania;
	private Timestamp fhasta;

	public TibankingaccountinrouteKey() {
	}

	public TibankingaccountinrouteKey(String cusuario, Integer numeroruta, Integer cpersona_compania, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.numeroruta = numeroruta;
		this.cpersona_compania = cpersona_compania;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TibankingaccountinrouteKey)) {
			return false;
		}
		TibankingaccountinrouteKey k = (TibankingaccountinrouteKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(numeroruta, k.numeroruta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, numeroruta, cpersona_compania, fhasta);
	}
}
