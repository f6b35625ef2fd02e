// Stand-in for the host's persistence entity of table TUSUARIOSMENSAJESIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOSMENSAJESIBANKING")
public class Tuseribankingmessage {

	@EmbeddedId
	private TuseribankingmessageKey pk;
	private Timestamp fdesde;
	private String textomensaje;
}
