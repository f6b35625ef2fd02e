// Stand-in for the host's persistence entity of table TSUCURSALFECHACONTABLE.
package com.torravio.hb.persistence.loc;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSUCURSALFECHACONTABLE")
public class Taccountingdatebranch {

	@EmbeddedId
	private TaccountingdatebranchKey pk;
	private Date fcontable;

	public Date getFcontable() {
		return fcontable;
	}
}
