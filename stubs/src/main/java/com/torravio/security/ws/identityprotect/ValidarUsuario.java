// Stand-in for the identity-protect request "validar usuario" (validation type "A": does the card need activation).
package com.torravio.security.ws.identityprotect;

public class ValidarUsuario {

	private final String user;

	private String sTipoValidacion;

	public ValidarUsuario(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public String getSTipoValidacion() {
		return sTipoValidacion;
	}

	public void setSTipoValidacion(String sTipoValidacion) {
		this.sTipoValidacion = sTipoValidacion;
	}
}
