// Stand-in for the host's persistence entity of table TIMAGE.
package com.torravio.hb.persistence.gene;

import java.sql.Blob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TIMAGE")
public class Timage {

	@EmbeddedId
	private TimageKey pk;
	private Timestamp fdesde;
	private String ctipoimagen;
	private Integer totalpaginas;
	@Lob
	private Blob imagen;
	private Long cimagen_raiz;
	private Integer numeropagina;
	private String tipoarchivo;

	public Timage() {
	}

	public Timage(TimageKey pk, Timestamp fdesde, String ctipoimagen, Integer totalpaginas) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.ctipoimagen = ctipoimagen;
		this.totalpaginas = totalpaginas;
	}

	public TimageKey getPk() {
		return pk;
	}

	public Blob getImagen() {
		return imagen;
	}

	public void setImagen(Blob imagen) {
		this.imagen = imagen;
	}

	public void setCimagen_raiz(Long cimagen_raiz) {
		this.cimagen_raiz = cimagen_raiz;
	}

	public void setNumeropagina(Integer numeropagina) {
		this.numeropagina = numeropagina;
	}

	public void setTipoarchivo(String tipoarchivo) {
		this.tipoarchivo = tipoarchivo;
	}
}
