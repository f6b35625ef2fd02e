// Stand-in for the identity-protect request "solicitar tarjeta" (a new coordinate card).
package com.torravio.security.ws.identityprotect;

public class SolicitarTarjeta {

	private final String user;

	private final int numTokens;

	private String ipClient;

	public SolicitarTarjeta(String user, int numTokens) {
		this.user = user;
		this.numTokens = numTokens;
	}

	public String getUser() {
		return user;
	}

	public int getNumTokens() {
		return numTokens;
	}

	public String getIpClient() {
		return ipClient;
	}

	public void setIpClient(String ipClient) {
		this.ipClient = ipClient;
	}
}
