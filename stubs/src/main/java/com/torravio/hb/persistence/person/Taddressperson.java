// Stand-in for the host's persistence entity of table TPERSONADIRECCIONES.
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson {

	@EmbeddedId
	private TaddresspersonKey pk;
	private String ctipodireccion;
	private String direccion;
}
