// Stand-in for the host's persistence entity of table TCOMPANYUSERQUESTION.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANYUSERQUESTION")
public class Tcompanyuserquestion {

	@EmbeddedId
	private TcompanyuserquestionKey pk;
	private Timestamp fdesde;
	private String respuesta;

	public Tcompanyuserquestion() {
	}

	public Tcompanyuserquestion(TcompanyuserquestionKey pk, Timestamp fdesde, String respuesta) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.respuesta = respuesta;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
}
