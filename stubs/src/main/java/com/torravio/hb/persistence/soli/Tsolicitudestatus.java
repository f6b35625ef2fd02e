// Stand-in for the host's persistence entity of table TESTATUSSOLICITUD.
package com.torravio.hb.persistence.soli;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TESTATUSSOLICITUD")
public class Tsolicitudestatus {

	@EmbeddedId
	private TsolicitudestatusKey pk;
	private String descripcion;
}
