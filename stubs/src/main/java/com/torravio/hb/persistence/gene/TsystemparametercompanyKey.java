// Stand-in for the host's persistence key of table TSYSTEMPARAMETERCOMPANY.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsystemparametercompanyKey implements Serializable {

	private Integer cpersona_compania;
	private String cparametro;
	private Timestamp fhasta;

	public TsystemparametercompanyKey() {
	}

	public TsystemparametercompanyKey(Integer cpersona_compania, String cparametro, Timestamp fhasta) {
		this.cpersona_compania = cpersona_compania;
		this.cparametro = cparametro;
		this.fhasta = fhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TsystemparametercompanyKey)) {
			return false;
		}
		TsystemparametercompanyKey k = (TsystemparametercompanyKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cparametro, k.cparametro)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cparametro, fhasta);
	}
}
