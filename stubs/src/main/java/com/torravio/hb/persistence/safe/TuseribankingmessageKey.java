// Stand-in for the host's persistence key of table TUSUARIOSMENSAJESIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TuseribankingmessageKey implements Serializable {

	private Integer cpersona;
	private String cusuario;
	private Integer smensaje;
	private Integer cpersona_compania;
	private Timestamp fhasta;

	public TuseribankingmessageKey() {
	}

	public TuseribankingmessageKey(Integer cpersona, String cusuario, Integer smensaje, Integer cpersona_compania, Timestamp fhasta) {
		this.cpersona = cpersona;
		this.cusuario = cusuario;
		this.smensaje = smensaje;
		this.cpersona_compania = cpersona_compania;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TuseribankingmessageKey)) {
			return false;
		}
		TuseribankingmessageKey k = (TuseribankingmessageKey) o;
		return Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(smensaje, k.smensaje)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, cusuario, smensaje, cpersona_compania, fhasta);
	}
}
