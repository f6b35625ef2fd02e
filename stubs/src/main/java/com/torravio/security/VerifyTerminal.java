// Stand-in for the host's terminal lookup: the TERMINAL row of an IP address, else a terminal of the settings'
// company and branch (terminal.company, terminal.branch).
package com.torravio.security;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.StubSettings;
import com.torravio.hb.persistence.gene.Terminal;

public class VerifyTerminal {

	public static Terminal getTerminal(String ip) {
		Terminal terminal = ip == null ? null : (Terminal) Helper.getSession().get(Terminal.class, ip);
		if (terminal == null) {
			terminal = new Terminal();
			terminal.setCpersona_compania(Integer.valueOf(setting("terminal.company", "1")));
			terminal.setCsucursal(Integer.valueOf(setting("terminal.branch", "0")));
		}
		return terminal;
	}

	private static String setting(String key, String defaultValue) {
		String value = StubSettings.get(key);
		return value == null ? defaultValue : value;
	}
}
