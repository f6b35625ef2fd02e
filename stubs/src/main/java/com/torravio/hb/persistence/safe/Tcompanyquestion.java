// Stand-in for the host's persistence entity of table TCOMPANYQUESTION.
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCOMPANYQUESTION")
public class Tcompanyquestion {

	@EmbeddedId
	private TcompanyquestionKey pk;

	public TcompanyquestionKey getPk() {
		return pk;
	}
}
