// Stand-in for the host's persistence entity of table TAUTORIZACIONRUTAIBANKING.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TAUTORIZACIONRUTAIBANKING")
public class Tibankingrouteauthorize {

	@EmbeddedId
	private TibankingrouteauthorizeKey pk;
	private Timestamp fdesde;
	@Temporal(TemporalType.DATE)
	private Date fautorizacion;
	private Integer cpersona;
	private String cestatussolicitud;
	private String numeromensaje;
	private String detalleautorizacion;
	private String csubsistema;
	private String cusuario_autorizacion;
	private String ccuenta;

	public Tibankingrouteauthorize() {
	}

	public Tibankingrouteauthorize(TibankingrouteauthorizeKey pk, Timestamp fdesde, Date fautorizacion, Integer cpersona) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.fautorizacion = fautorizacion;
		this.cpersona = cpersona;
	}

	public TibankingrouteauthorizeKey getPk() {
		return pk;
	}

	public void setFautorizacion(Date fautorizacion) {
		this.fautorizacion = fautorizacion;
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

	public void setDetalleautorizacion(String detalleautorizacion) {
		this.detalleautorizacion = detalleautorizacion;
	}

	public void setCsubsistema(String csubsistema) {
		this.csubsistema = csubsistema;
	}

	public void setCusuario_autorizacion(String cusuario_autorizacion) {
		this.cusuario_autorizacion = cusuario_autorizacion;
	}

	public void setCcuenta(String ccuenta) {
		this.ccuenta = ccuenta;
	}
}
