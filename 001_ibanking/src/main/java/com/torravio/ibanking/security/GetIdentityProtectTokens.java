/*
 * Checks the user with the Identity Protect coordinate-card service and returns the coordinates to
 * challenge, either for activation or for a transaction. execute validates the user, maps the
 * service error codes to TorravioException, and fetches the tokens. It then writes each token as a
 * record in the TOKENS table and sets the NUMTOKENS and TIPOTRANSACCION fields. The two helpers
 * unpack up to three tokens from their responses in the same way.
 */
package com.torravio.ibanking.security;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.SecurityCommand;
import com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacion;
import com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacionResponse;
import com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccion;
import com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccionResponse;
import com.torravio.security.ws.identityprotect.IdentityProtectServiceWrapper;
import com.torravio.security.ws.identityprotect.OperationException;
import com.torravio.security.ws.identityprotect.ValidarUsuario;

public class GetIdentityProtectTokens extends SecurityCommand {
	
	@Override
	public Detail execute(Detail detail) throws Exception {
		IdentityProtectServiceWrapper service = new IdentityProtectServiceWrapper();
		String username = detail.getUser();
		ValidarUsuario validateUserParams = new ValidarUsuario(username);
		boolean userValid = false, needsActivation = false;
		try {
			userValid = service.validarUsuario(validateUserParams);
		} catch (OperationException ex) {
			// Code 1003 means no card is assigned, 1004 leads to a second validation of type "A",
			// 1019 means the card has expired, and any other code becomes the generic HBK037.
			if (ex.getMessageCode() == 1003)
				throw new TorravioException("HBK038", "EL USUARIO {0} NO TIENE UNA TARJETA DE COORDENADAS ASIGNADA.", ex, username);
			else if (ex.getMessageCode() == 1004) {
				// On 1004 the user stays valid only if the activation validation returns true;
				// that result also selects activation tokens below.
				userValid = true;
				
				validateUserParams = new ValidarUsuario(username);
				validateUserParams.setSTipoValidacion("A");
				try {
					needsActivation = service.validarUsuario(validateUserParams);
				} catch (OperationException ex2) {
					throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex2);
				}
				
				if (!needsActivation)
					userValid = false;
			} else if (ex.getMessageCode() == 1019) {
				throw new TorravioException("HBK036", "LA TARJETA DE COORDENADAS HA EXPIRADO. POR FAVOR CONTÁCTESE CON EL BANCO.", ex);
			} else {
				throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex);
			}
		}
		
		// Reached when the first validation returned false, or when the activation validation
		// returned false.
		if (!userValid)
			throw new TorravioException("HBK039", "EL USUARIO {0} NO SE ENCUENTRA REGISTRADO EN EL SISTEMA DE IDENTITY PROTECT.", username);
		
		Table tokenTable = detail.findTableByName("TOKENS");
		// The table is created and marked special only when the request lacks it; an existing
		// table is reused, so new records are appended to what is already there.
		if (tokenTable == null) {
			tokenTable = new Table("TOKENS", "tokens");
			tokenTable.setSpecial(true);
			detail.addTable(tokenTable);
		}
		
		String[] tokens;
		try {
			if (needsActivation) {
				tokens = getActivationTokens(username, service);
			} else {
				tokens = getTransactionTokens(username, service);
			}
		} catch (OperationException ex) {
			throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex);
		}
		
		Record rec;
		Field fld;
		for (String token : tokens) {
			rec = new Record();
			fld = new Field("TOKEN");
			fld.setValue(token);
			rec.addField(fld);
			tokenTable.addRecord(rec);
		}
		detail.findFieldByNameCreate("NUMTOKENS").setValue(tokens.length);
		// "A" marks activation coordinates and "T" transaction coordinates.
		detail.findFieldByNameCreate("TIPOTRANSACCION").setValue(needsActivation ? "A" : "T");
		return detail;
	}
	
	/**
	 * The array is sized from getNumTokens; token1 is always read, token2 when the count is at
	 * least 2, and token3 only when it is exactly 3. A count of 2 yields [token1, token2].
	 */
	private String[] getTransactionTokens(String username, IdentityProtectServiceWrapper wrapper) throws OperationException {
		BuscarCoordenadasTransaccion buscarTokensParams = new BuscarCoordenadasTransaccion(username);
		BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult res = wrapper.buscarCoordenadasTransaccion(buscarTokensParams);
		String[] tokens = new String[res.getNumTokens()];
		tokens[0] = res.getToken1();
		if (res.getNumTokens() >= 2) {
			tokens[1] = res.getToken2();
		}
		if (res.getNumTokens() == 3) {
			tokens[2] = res.getToken3();
		}
		return tokens;
	}
	
	/**
	 * Unpacks the activation response the same way as getTransactionTokens.
	 */
	private String[] getActivationTokens(String username, IdentityProtectServiceWrapper wrapper) throws OperationException {
		BuscarCoordenadasActivacion buscarTokensParams = new BuscarCoordenadasActivacion(username);
		BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult res = wrapper.buscarCoordenadasActivacion(buscarTokensParams);
		String[] tokens = new String[res.getNumTokens()];
		tokens[0] = res.getToken1();
		if (res.getNumTokens() >= 2) {
			tokens[1] = res.getToken2();
		}
		if (res.getNumTokens() == 3) {
			tokens[2] = res.getToken3();
		}
		return tokens;
	}

}
