// Stand-in for the identity-protect response of "buscar coordenadas" of a card activation.
package com.torravio.security.ws.identityprotect;

public class BuscarCoordenadasActivacionResponse {

	/** Same content as the transaction's result. */
	public static class BuscarCoordenadasActivacionResult
			extends BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult {

		public BuscarCoordenadasActivacionResult(String[] tokens) {
			super(tokens);
		}
	}
}
