// Stand-in for the host's persistence entity of table TUSUARIOS.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOS")
public class Tuser {

	@EmbeddedId
	private TuserKey pk;
	private Timestamp fdesde;
	private String ctipousuario;
	private String alias;
	private String cestatususuario;
	private String cidioma;
	private Integer cpersona;
	private String esoficial;
	private String escajero;
	private Integer numerodiasvigencia;
	private String permitecambio;
	private String aceptado;
	private String esboveda;
	private Long cimagen_login;
	private String frasesecreta;

	public Tuser() {
	}

	public Tuser(TuserKey pk, Timestamp fdesde, String ctipousuario, String alias, String cestatususuario, String cidioma) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.ctipousuario = ctipousuario;
		this.alias = alias;
		this.cestatususuario = cestatususuario;
		this.cidioma = cidioma;
	}

	public String getCestatususuario() {
		return cestatususuario;
	}

	public void setCestatususuario(String cestatususuario) {
		this.cestatususuario = cestatususuario;
	}

	public Integer getCpersona() {
		return cpersona;
	}

	public void setCpersona(Integer cpersona) {
		this.cpersona = cpersona;
	}

	public void setEsoficial(String esoficial) {
		this.esoficial = esoficial;
	}

	public void setEscajero(String escajero) {
		this.escajero = escajero;
	}

	public void setNumerodiasvigencia(Integer numerodiasvigencia) {
		this.numerodiasvigencia = numerodiasvigencia;
	}

	public void setPermitecambio(String permitecambio) {
		this.permitecambio = permitecambio;
	}

	public void setAceptado(String aceptado) {
		this.aceptado = aceptado;
	}

	public void setEsboveda(String esboveda) {
		this.esboveda = esboveda;
	}

	public Long getCimagen_login() {
		return cimagen_login;
	}

	public void setCimagen_login(Long cimagen_login) {
		this.cimagen_login = cimagen_login;
	}

	public void setFrasesecreta(String frasesecreta) {
		this.frasesecreta = frasesecreta;
	}
}
