// Stand-in for the host's persistence key of table TTOKENIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtokenibankingKey implements Serializable {

	private String cusuario;
	private String token;
	private Timestamp fhasta;

	public TtokenibankingKey() {
	}

	public TtokenibankingKey(String cusuario, String token, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.token = token;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TtokenibankingKey)) {
			return false;
		}
		TtokenibankingKey k = (TtokenibankingKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(token, k.token)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, token, fhasta);
	}
}
