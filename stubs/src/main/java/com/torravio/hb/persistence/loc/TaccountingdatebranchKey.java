// Stand-in for the host's persistence key of table TSUCURSALFECHACONTABLE.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaccountingdatebranchKey implements Serializable {

	private Integer cpersona_compania;
	private Integer csucursal;
	private Timestamp fhasta;

	public TaccountingdatebranchKey() {
	}

	public TaccountingdatebranchKey(Integer cpersona_compania, Integer csucursal, Timestamp fhasta) {
		this.cpersona_compania = cpersona_compania;
		this.csucursal = csucursal;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaccountingdatebranchKey)) {
			return false;
		}
		TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csucursal, fhasta);
	}
}
