// Stand-in for the host's persistence key of table TESTATUSSOLICITUD.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsolicitudestatusKey implements Serializable {

	private String cestatussolicitud;
	private String cidioma;
	private String csubsistema;
	private Timestamp fhasta;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TsolicitudestatusKey)) {
			return false;
		}
		TsolicitudestatusKey k = (TsolicitudestatusKey) o;
		return Objects.equals(cestatussolicitud, k.cestatussolicitud)
				&& Objects.equals(cidioma, k.cidioma)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cestatussolicitud, cidioma, csubsistema, fhasta);
	}
}
