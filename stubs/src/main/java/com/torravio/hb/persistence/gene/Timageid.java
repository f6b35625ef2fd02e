// Stand-in for the host's persistence entity of table TIMAGEID.
package com.torravio.hb.persistence.gene;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TIMAGEID")
public class Timageid {

	@Id
	private Long pk;

	public Timageid() {
	}

	public Timageid(Long pk) {
		this.pk = pk;
	}
}
