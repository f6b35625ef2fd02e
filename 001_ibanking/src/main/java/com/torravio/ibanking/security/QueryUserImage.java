/*
 * Looks up a user's login image and returns it Base64-encoded, together with a prompt for the
 * login screen. The injected detail supplies the user name, and execute passes it to
 * getImageBase64, which sets both outputs. The user record is read first, then the image record it
 * points to. A missing user or a missing image raises an error, while a user with no image code is
 * treated as a first login and gets an empty image.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.bijection.In;
import com.torravio.processor.bijection.Out;
import com.torravio.security.SecurityCommandNG;

import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * 
 * Recupera la imagen del usuario en base64
 * 
 */
public class QueryUserImage extends SecurityCommandNG {

	private static final long serialVersionUID = 1L;

	@In
	private Detail detail;

	/**
	 * Empty string when the user has no image code yet; otherwise the Base64 text of the stored
	 * image bytes.
	 */
	@Out
	private String imagen;

	@Out
	private String mensaje;

	public void execute() throws Exception {
		this.imagen = getImageBase64(detail.getUser());
	}

	private String getImageBase64(String user) throws Exception {
		// Both lookups put the default expiry timestamp in the key, so only the record carrying
		// that value is read.
		TuserKey tuKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
		if (tu == null) {
			throw new TorravioException("IB-500", "USUARIO NO REGISTRADO EN EL SISTEMA");
		} else {
			Long cimagen = tu.getCimagen_login();
			// A null image code is not an error: it yields an empty image and the first-login
			// prompt asking for the temporary password.
			if (cimagen == null) {
				this.mensaje = "ESTE ES SU PRIMER INGRESO, INGRESE SU CLAVE TEMPORAL";
				return "";
			}
			TimageKey tiKey = new TimageKey(cimagen, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Timage ti = (Timage) Helper.getBean(Timage.class, tiKey);
			if (ti == null || ti.getImagen() == null) {
				throw new TorravioException("IB-502", "USUARIO NO HA REGISTRADO UNA IMAGEN DE LOGIN");
			} else {
				this.mensaje = "RECONOCE SU IMAGEN DE INGRESO? SI ES ASI, INGRESE SU CLAVE";
				InputStream imagenStream = ti.getImagen().getBinaryStream();
				// The whole blob is read into one byte array and encoded in a single call, so
				// memory use grows with the image size.
				String imagenBase64 = Base64.encodeBase64String(IOUtils.toByteArray(imagenStream));
				imagenStream.close();
				return imagenBase64;
			}
		}		
	}
}
