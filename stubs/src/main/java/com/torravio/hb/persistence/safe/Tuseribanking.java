// Stand-in for the host's persistence entity of table TUSUARIOSIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOSIBANKING")
public class Tuseribanking {

	@EmbeddedId
	private TuseribankingKey pk;
	private Timestamp fdesde;
	private String emboss;
	private String cusuario;
	private String nombre;

	public Tuseribanking() {
	}

	public Tuseribanking(TuseribankingKey pk, Timestamp fdesde) {
		this.pk = pk;
		this.fdesde = fdesde;
	}

	public void setEmboss(String emboss) {
		this.emboss = emboss;
	}

	public String getCusuario() {
		return cusuario;
	}

	public void setCusuario(String cusuario) {
		this.cusuario = cusuario;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
