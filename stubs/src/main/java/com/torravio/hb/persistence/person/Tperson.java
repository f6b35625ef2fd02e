// Stand-in for the host's persistence entity of table TPERSONA.
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONA")
public class Tperson {

	@EmbeddedId
	private TpersonKey pk;
	private String identificacion;
	private String nombrelegal;
	private Integer csucursal_ingreso;
	private Integer coficina_ingreso;

	public String getIdentificacion() {
		return identificacion;
	}

	public String getNombrelegal() {
		return nombrelegal;
	}

	public Integer getCsucursal_ingreso() {
		return csucursal_ingreso;
	}

	public Integer getCoficina_ingreso() {
		return coficina_ingreso;
	}
}
