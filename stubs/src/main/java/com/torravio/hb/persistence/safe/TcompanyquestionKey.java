// Stand-in for the host's persistence key of table TCOMPANYQUESTION.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcompanyquestionKey implements Serializable {

	private Integer cpregunta;
	private Timestamp fhasta;

	public Integer getCpregunta() {
		return cpregunta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TcompanyquestionKey)) {
			return false;
		}
		TcompanyquestionKey k = (TcompanyquestionKey) o;
		return Objects.equals(cpregunta, k.cpregunta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpregunta, fhasta);
	}
}
