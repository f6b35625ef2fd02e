// Stand-in for the host's persistence key of table TMAPEOUSUARIOS.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TusermappingKey implements Serializable {

	private String codigousuario;
	private String codigocaja;
	private String ctipobanca;
	private Timestamp fhasta;

	public TusermappingKey() {
	}

	public TusermappingKey(String codigousuario, String codigocaja, String ctipobanca, Timestamp fhasta) {
		this.codigousuario = codigousuario;
		this.codigocaja = codigocaja;
		this.ctipobanca = ctipobanca;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TusermappingKey)) {
			return false;
		}
		TusermappingKey k = (TusermappingKey) o;
		return Objects.equals(codigousuario, k.codigousuario)
				&& Objects.equals(codigocaja, k.codigocaja)
				&& Objects.equals(ctipobanca, k.ctipobanca)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codigousuario, codigocaja, ctipobanca, fhasta);
	}
}
