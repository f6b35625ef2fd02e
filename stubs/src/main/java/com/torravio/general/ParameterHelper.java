// Stand-in for the host's company parameters: the numeric value of a current Tsystemparametercompany row.
package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

public class ParameterHelper {

	private static final ParameterHelper INSTANCE = new ParameterHelper();

	public static ParameterHelper getInstance() {
		return INSTANCE;
	}

	/** Null when the company has no such parameter. */
	public Integer obtainParameterNumber(String name, Integer company) {
		Tsystemparametercompany parameter = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class,
				new TsystemparametercompanyKey(company, name, ApplicationDates.getDefaultExpiryTimestamp()));
		return parameter == null || parameter.getValornumerico() == null ? null : parameter.getValornumerico().intValue();
	}
}
