// Stand-in for the identity-protect request "buscar coordenadas" of a card activation.
package com.torravio.security.ws.identityprotect;

public class BuscarCoordenadasActivacion {

	private final String user;

	public BuscarCoordenadasActivacion(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
