// Stand-in for the identity-protect web service: each user's coordinate card (5 rows x columns A-J) is a properties
// file under the setting identityprotect.folder, so the flow works across runs.
package com.torravio.security.ws.identityprotect;

import com.torravio.common.conectivity.StubSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IdentityProtectServiceWrapper {

	private static final Logger LOG = Logger.getLogger(IdentityProtectServiceWrapper.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String COLUMNS = "ABCDEFGHIJ";

	private static final int ROWS = 5;

	private static final String ACTIVE = "active";

	private static final String PENDING_TRANSACTION = "pending.transaction";

	private static final String PENDING_ACTIVATION = "pending.activation";

	public boolean validarUsuario(ValidarUsuario params) throws OperationException {
		Properties card = read(params.getUser());
		boolean active = card != null && Boolean.parseBoolean(card.getProperty(ACTIVE));
		if ("A".equals(params.getSTipoValidacion())) {
			return card != null && !active;
		}
		if (card == null) {
			throw new OperationException(1003, "EL USUARIO NO TIENE TARJETA");
		}
		if (!active) {
			throw new OperationException(1004, "LA TARJETA NO ESTA ACTIVADA");
		}
		return true;
	}

	public int solicitarTarjeta(SolicitarTarjeta params) throws OperationException {
		Properties card = new Properties();
		int serial = 100000 + RANDOM.nextInt(900000);
		card.setProperty("serial", Integer.toString(serial));
		card.setProperty("numTokens", Integer.toString(params.getNumTokens()));
		card.setProperty(ACTIVE, "false");
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS.length(); column++) {
				card.setProperty(coordinate(row, column), Integer.toString(10 + RANDOM.nextInt(990)));
			}
		}
		write(params.getUser(), card);
		LOG.info("Tarjeta " + serial + " emitida para " + params.getUser() + " desde " + params.getIpClient());
		return serial;
	}

	public String[][] mostrarTarjetaString(MostrarTarjetaString params) throws OperationException {
		Properties card = readCard(params.getUser());
		String[][] codes = new String[ROWS][COLUMNS.length()];
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS.length(); column++) {
				codes[row][column] = card.getProperty(coordinate(row, column));
			}
		}
		return codes;
	}

	public BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult buscarCoordenadasTransaccion(
			BuscarCoordenadasTransaccion params) throws OperationException {
		return new BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult(
				pickCoordinates(params.getUser(), PENDING_TRANSACTION));
	}

	public BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult buscarCoordenadasActivacion(
			BuscarCoordenadasActivacion params) throws OperationException {
		return new BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult(
				pickCoordinates(params.getUser(), PENDING_ACTIVATION));
	}

	public boolean validarTransaccion(ValidarTransaccion params) throws OperationException {
		return check(params, PENDING_TRANSACTION, false);
	}

	public boolean realizarActivacion(RealizarActivacion params) throws OperationException {
		return check(params, PENDING_ACTIVATION, true);
	}

	/** Picks the card's number of distinct random coordinates and remembers them as the pending challenge. */
	private String[] pickCoordinates(String user, String pendingKey) throws OperationException {
		Properties card = readCard(user);
		int count = Integer.parseInt(card.getProperty("numTokens"));
		Set<String> picked = new LinkedHashSet<String>();
		while (picked.size() < count) {
			picked.add(coordinate(RANDOM.nextInt(ROWS), RANDOM.nextInt(COLUMNS.length())));
		}
		card.setProperty(pendingKey, StringUtils.join(picked, ','));
		write(user, card);
		return picked.toArray(new String[count]);
	}

	/** True when each pending coordinate is given once with the card's value; the challenge is used up either way. */
	private boolean check(ValidarTransaccion params, String pendingKey, boolean activate) throws OperationException {
		Properties card = readCard(params.getUser());
		String pending = (String) card.remove(pendingKey);
		List<String> asked = Arrays.asList(StringUtils.split(StringUtils.defaultString(pending), ','));
		boolean valid = !asked.isEmpty();
		Set<String> given = new HashSet<String>();
		for (int i = 0; i < params.getTokens().length; i++) {
			String token = params.getTokens()[i];
			if (token != null) {
				String value = StringUtils.trim(params.getValues()[i]);
				valid &= asked.contains(token) && given.add(token) && card.getProperty(token).equals(value);
			}
		}
		valid &= given.size() == asked.size();
		if (valid && activate) {
			card.setProperty(ACTIVE, "true");
		}
		write(params.getUser(), card);
		LOG.info("Coordenadas de " + params.getUser() + " desde " + params.getIpClient() + ": " + (valid ? "correctas" : "incorrectas"));
		return valid;
	}

	private static String coordinate(int row, int column) {
		return COLUMNS.charAt(column) + Integer.toString(row + 1);
	}

	private static File file(String user) {
		return new File(StubSettings.get("identityprotect.folder"), user + ".properties");
	}

	private static Properties read(String user) throws OperationException {
		File file = file(user);
		if (!file.isFile()) {
			return null;
		}
		Properties card = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				card.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new OperationException(1000, "NO SE PUDO LEER LA TARJETA: " + e.getMessage());
		}
		return card;
	}

	private static Properties readCard(String user) throws OperationException {
		Properties card = read(user);
		if (card == null) {
			throw new OperationException(1003, "EL USUARIO NO TIENE TARJETA");
		}
		return card;
	}

	private static void write(String user, Properties card) throws OperationException {
		File file = file(user);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				card.store(out, "Tarjeta de coordenadas de " + user);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new OperationException(1000, "NO SE PUDO GUARDAR LA TARJETA: " + e.getMessage());
		}
	}
}
