// Stand-in for the identity-protect request "buscar coordenadas" of a transaction.
package com.torravio.security.ws.identityprotect;

public class BuscarCoordenadasTransaccion {

	private final String user;

	public BuscarCoordenadasTransaccion(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
