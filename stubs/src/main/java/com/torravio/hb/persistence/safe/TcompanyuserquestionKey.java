// Stand-in for the host's persistence key of table TCOMPANYUSERQUESTION.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcompanyuserquestionKey implements Serializable {

	private String cusuario;
	private Integer cpregunta;
	private Integer cpersona_compania;
	private Timestamp fhasta;

	public TcompanyuserquestionKey() {
	}

	public TcompanyuserquestionKey(String cusuario, Integer cpregunta, Integer cpersona_compania, Timestamp fhasta) {
		this.cusuario = cusuario;
		this.cpregunta = cpregunta;
		this.cpersona_compania = cpersona_compania;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TcompanyuserquestionKey)) {
			return false;
		}
		TcompanyuserquestionKey k = (TcompanyuserquestionKey) o;
		return Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(cpregunta, k.cpregunta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, cpregunta, cpersona_compania, fhasta);
	}
}
