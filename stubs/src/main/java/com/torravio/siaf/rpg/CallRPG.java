// Stand-in for the AS/400 program call that pays a payroll batch: it logs the call with its parameters.
package com.torravio.siaf.rpg;

import org.apache.log4j.Logger;

public class CallRPG {

	private String strHostName;

	private String strUserName;

	private String strPassword;

	public void setStrHostName(String strHostName) {
		this.strHostName = strHostName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public void execute(String fecha, String cpersona, String cusuario, String lote, String referencia) {
		Logger.getLogger(CallRPG.class).info("Llamada RPG en " + strHostName + " como " + strUserName + ": fecha=" + fecha
				+ " cpersona=" + cpersona + " cusuario=" + cusuario + " lote=" + lote + " referencia=" + referencia);
	}
}
