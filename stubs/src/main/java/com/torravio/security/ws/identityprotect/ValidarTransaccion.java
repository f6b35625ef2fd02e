// Stand-in for the identity-protect request "validar transaccion": up to 3 coordinates and the values given for them.
package com.torravio.security.ws.identityprotect;

public class ValidarTransaccion {

	private final String user;

	private String ipClient;

	private final String[] tokens = new String[3];

	private final String[] values = new String[3];

	public ValidarTransaccion(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public String getIpClient() {
		return ipClient;
	}

	public void setIpClient(String ipClient) {
		this.ipClient = ipClient;
	}

	public void setSToken1(String token) {
		tokens[0] = token;
	}

	public void setSToken2(String token) {
		tokens[1] = token;
	}

	public void setSToken3(String token) {
		tokens[2] = token;
	}

	public void setSValorToken1(String value) {
		values[0] = value;
	}

	public void setSValorToken2(String value) {
		values[1] = value;
	}

	public void setSValorToken3(String value) {
		values[2] = value;
	}

	String[] getTokens() {
		return tokens;
	}

	String[] getValues() {
		return values;
	}
}
