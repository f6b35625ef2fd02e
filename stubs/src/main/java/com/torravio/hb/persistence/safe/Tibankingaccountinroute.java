// Stand-in for the host's persistence entity of table TCUENTASENRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TCUENTASENRUTAIBANKING")
public class Tibankingaccountinroute {

	@EmbeddedId
	private TibankingaccountinrouteKey pk;
	@Lob
	private Clob datos;
	private String cestatussolicitud;
	private String numeromensaje;
	@Temporal(TemporalType.DATE)
	private Date fingreso;
	private String csubsistema;
	private String csubsistema_transaccion;
	private String ctransaccion;
	private String versiontransaccion;
	private Integer cpersona;
	private String numerodocumento;
	private String ccuenta;
	private String cmoneda;
	private BigDecimal monto;
	private String descripcionadicional;

	public void setPk(TibankingaccountinrouteKey pk) {
		this.pk = pk;
	}

	public Clob getDatos() {
		return datos;
	}

	public void setDatos(Clob datos) {
		this.datos = datos;
	}

	public String getCestatussolicitud() {
		return cestatussolicitud;
	}

	public void setCestatussolicitud(String cestatussolicitud) {
		this.cestatussolicitud = cestatussolicitud;
	}

	public void setNumeromensaje(String numeromensaje) {
		this.numeromensaje = numeromensaje;
	}

	public void setFingreso(Date fingreso) {
		this.fingreso = fingreso;
	}

	public void setCsubsistema(String csubsistema) {
		this.csubsistema = csubsistema;
	}

	public void setCsubsistema_transaccion(String csubsistema_transaccion) {
		this.csubsistema_transaccion = csubsistema_transaccion;
	}

	public void setCtransaccion(String ctransaccion) {
		this.ctransaccion = ctransaccion;
	}

	public void setVersiontransaccion(String versiontransaccion) {
		this.versiontransaccion = versiontransaccion;
	}

	public void setCpersona(Integer cpersona) {
		this.cpersona = cpersona;
	}

	public void setNumerodocumento(String numerodocumento) {
		this.numerodocumento = numerodocumento;
	}

	public void setCcuenta(String ccuenta) {
		this.ccuenta = ccuenta;
	}

	public void setCmoneda(String cmoneda) {
		this.cmoneda = cmoneda;
	}

	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}

	public void setDescripcionadicional(String descripcionadicional) {
		this.descripcionadicional = descripcionadicional;
	}
}
