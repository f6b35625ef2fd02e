// Stand-in for the host's persistence key of table TAUTORIZERTRANSFERDRAFT.
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TautorizertransferdraftKey implements Serializable {

	private String cusuario;

	private Timestamp fdesde;

	private Timestamp fhasta;

	public TautorizertransferdraftKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TautorizertransferdraftKey)) {
			return false;
		}
		TautorizertransferdraftKey k = (TautorizertransferdraftKey) o;
		return Objects.equals(cusuario, k.cusuario) && Objects.equals(fdesde, k.fdesde) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, fdesde, fhasta);
	}
}
