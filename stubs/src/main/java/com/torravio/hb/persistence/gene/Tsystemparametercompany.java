// Stand-in for the host's persistence entity of table TSYSTEMPARAMETERCOMPANY.
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSYSTEMPARAMETERCOMPANY")
public class Tsystemparametercompany {

	@EmbeddedId
	private TsystemparametercompanyKey pk;
	private String valortexto;
	private BigDecimal valornumerico;

	public String getValortexto() {
		return valortexto;
	}

	public BigDecimal getValornumerico() {
		return valornumerico;
	}
}
