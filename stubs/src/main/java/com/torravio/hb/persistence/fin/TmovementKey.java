// Stand-in for the host's persistence key of table TMOVIMIENTOS.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementKey implements Serializable {

	private String numeromensaje;
	private Integer stransaccion;
	private String fparticion;

	public TmovementKey() {
	}

	public TmovementKey(String numeromensaje, Integer stransaccion, String fparticion) {
		this.numeromensaje = numeromensaje;
		this.stransaccion = stransaccion;
		this.fparticion = fparticion;
	}

	public String getNumeromensaje() {
		return numeromensaje;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TmovementKey)) {
			return false;
		}
		TmovementKey k = (TmovementKey) o;
		return Objects.equals(numeromensaje, k.numeromensaje)
				&& Objects.equals(stransaccion, k.stransaccion)
				&& Objects.equals(fparticion, k.fparticion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(numeromensaje, stransaccion, fparticion);
	}
}
