// Stand-in for the identity-protect request "realizar activacion": the same content as ValidarTransaccion.
package com.torravio.security.ws.identityprotect;

public class RealizarActivacion extends ValidarTransaccion {

	public RealizarActivacion(String user) {
		super(user);
	}
}
