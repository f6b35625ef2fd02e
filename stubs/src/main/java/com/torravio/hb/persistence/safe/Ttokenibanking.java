// Stand-in for the host's persistence entity of table TTOKENIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTOKENIBANKING")
public class Ttokenibanking {

	@EmbeddedId
	private TtokenibankingKey pk;
	private Timestamp fdesde;
	private Timestamp fcaducidad;

	public Ttokenibanking() {
	}

	public Ttokenibanking(TtokenibankingKey pk, Timestamp fdesde) {
		this.pk = pk;
		this.fdesde = fdesde;
	}

	public void setFcaducidad(Timestamp fcaducidad) {
		this.fcaducidad = fcaducidad;
	}
}
