// Stand-in for the host's persistence key of table TIMAGE.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TimageKey implements Serializable {

	private Long cimagen;
	private Timestamp fhasta;

	public TimageKey() {
	}

	public TimageKey(Long cimagen, Timestamp fhasta) {
		this.cimagen = cimagen;
		this.fhasta = fhasta;
	}

	public Long getCimagen() {
		return cimagen;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TimageKey)) {
			return false;
		}
		TimageKey k = (TimageKey) o;
		return Objects.equals(cimagen, k.cimagen)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cimagen, fhasta);
	}
}
