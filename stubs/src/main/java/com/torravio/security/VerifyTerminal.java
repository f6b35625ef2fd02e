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
			terminal.setCpersona_compania(Integer.valueOf(StubSettings.get("terminal.company")));
			terminal.setCsucursal(Integer.valueOf(StubSettings.get("terminal.branch")));
		}
		return terminal;
	}
}
