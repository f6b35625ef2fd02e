// Stand-in for the host's persistence entity of table TCOMPANIAUSUARIOS.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANIAUSUARIOS")
public class Tusercompany {

	@EmbeddedId
	private TusercompanyKey pk;
	private Timestamp fdesde;
	private Integer carea;
	private Integer ccodigousuario;
	private Integer crol;
	private Integer csucursal;
	private Integer coficina;

	public Tusercompany() {
	}

	public Tusercompany(TusercompanyKey pk, Timestamp fdesde, Integer carea, Integer ccodigousuario) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.carea = carea;
		this.ccodigousuario = ccodigousuario;
	}

	public Integer getCrol() {
		return crol;
	}

	public void setCrol(Integer crol) {
		this.crol = crol;
	}

	public void setCsucursal(Integer csucursal) {
		this.csucursal = csucursal;
	}

	public void setCoficina(Integer coficina) {
		this.coficina = coficina;
	}
}
