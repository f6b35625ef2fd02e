// Stand-in for the identity-protect response of "buscar coordenadas" of a transaction.
package com.torravio.security.ws.identityprotect;

public class BuscarCoordenadasTransaccionResponse {

	/** The coordinates asked for, e.g. "C4" (column letter, row number). */
	public static class BuscarCoordenadasTransaccionResult {

		private final String[] tokens;

		public BuscarCoordenadasTransaccionResult(String[] tokens) {
			this.tokens = tokens;
		}

		public int getNumTokens() {
			return tokens.length;
		}

		public String getToken1() {
			return tokens[0];
		}

		public String getToken2() {
			return tokens.length > 1 ? tokens[1] : null;
		}

		public String getToken3() {
			return tokens.length > 2 ? tokens[2] : null;
		}
	}
}
