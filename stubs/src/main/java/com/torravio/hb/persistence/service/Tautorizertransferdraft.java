// Stand-in for the host's persistence entity of table TAUTORIZERTRANSFERDRAFT.
package com.torravio.hb.persistence.service;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAUTORIZERTRANSFERDRAFT")
public class Tautorizertransferdraft {

	@EmbeddedId
	private TautorizertransferdraftKey pk;
	// Also parts of the key, which tells the drafts apart.
	@Column(insertable = false, updatable = false)
	private String cusuario;
	private String csubsistema;
	private String ctransaccion;
	@Column(insertable = false, updatable = false)
	private Timestamp fdesde;
	private String numeromensaje;
	private String ccuenta_debito;
	private String cuentabanconebeficiario;
	private Integer cpersona_bancobeneficiario;

	public Tautorizertransferdraft() {
	}

	public TautorizertransferdraftKey getPk() {
		return pk;
	}

	public void setPk(TautorizertransferdraftKey pk) {
		this.pk = pk;
	}

	public String getCuentabanconebeficiario() {
		return cuentabanconebeficiario;
	}

	public Integer getCpersona_bancobeneficiario() {
		return cpersona_bancobeneficiario;
	}
}
