// Stand-in for the host's user status codes (TUSUARIOS.CESTATUSUSUARIO).
package com.torravio.security.util;

public enum UserStatus {

	ELIMINADO("ELI"), BLOQUEADO("BLQ");

	private final String value;

	UserStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
