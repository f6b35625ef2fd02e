// Stand-in for the identity-protect request "mostrar tarjeta" (the card's codes as text).
package com.torravio.security.ws.identityprotect;

public class MostrarTarjetaString {

	private final String user;

	public MostrarTarjetaString(String user, int serial) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
