// Stand-in for the host's persistence key of table TAUTORIZACIONRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TibankingrouteauthorizeKey implements Serializable {

	private String cusuario;
	private Integer numeroruta;
	private Integer cpersona_compania;
	private Integer sautorizacion;
	private Timestamp fhasta;

	public TibankingrouteauthorizeKey() {
	}

	public TibankingrouteauthorizeKey(String cusuario, Integer numeroruta, Integer cpersona_compania, Integer sautorizacion, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.numeroruta = numeroruta;
		this.cpersona_compania = cpersona_compania;
		this.sautorizacion = sautorizacion;
		this.fhasta = fhasta;
	}

	public Integer getSautorizacion() {
		return sautorizacion;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TibankingrouteauthorizeKey)) {
			return false;
		}
		TibankingrouteauthorizeKey k = (TibankingrouteauthorizeKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(numeroruta, k.numeroruta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(sautorizacion, k.sautorizacion)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, numeroruta, cpersona_compania, sautorizacion, fhasta);
	}
}
