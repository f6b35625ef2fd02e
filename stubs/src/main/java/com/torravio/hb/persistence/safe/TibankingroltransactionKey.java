// Stand-in for the host's persistence key of table TROLTRANSACCIONESIBANKING.
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TibankingroltransactionKey implements Serializable {

	private Integer crol;
	private Integer cpersona_compania;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String cusuario;
	private Integer cpersona;
	private String ccuenta;
	private Timestamp fhasta;

	public String getCusuario() {
		return cusuario;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TibankingroltransactionKey)) {
			return false;
		}
		TibankingroltransactionKey k = (TibankingroltransactionKey) o;
		return Objects.equals(crol, k.crol)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(cusuario, k.cusuario)
				&& Objects.equals(cpersona, k.cpersona)
				&& Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(crol, cpersona_compania, csubsistema, ctransaccion, versiontransaccion, cusuario, cpersona, ccuenta, fhasta);
	}
}
