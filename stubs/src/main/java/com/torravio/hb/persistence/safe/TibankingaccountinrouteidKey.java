// Stand-in for the host's persistence key of table TCUENTASENRUTAIBANKINGID.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TibankingaccountinrouteidKey implements Serializable {

	private Integer cpersona_compania;
	private String cusuario;
	private Integer numeroruta;

	public TibankingaccountinrouteidKey() {
	}

	public TibankingaccountinrouteidKey(Integer cpersona_compania, String cusuario, Integer numeroruta) {
		this.cpersona_compania = cpersona_compania;
		this.cusuario = cusuario;
		this.numeroruta = numeroruta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TibankingaccountinrouteidKey)) {
			return false;
		}
		TibankingaccountinrouteidKey k = (TibankingaccountinrouteidKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(numeroruta, k.numeroruta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cusuario, numeroruta);
	}
}
