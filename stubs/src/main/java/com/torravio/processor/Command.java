// Stand-in for the host framework's common command base: the parameter text configured for a command.
package com.torravio.processor;

import java.io.Serializable;

public abstract class Command implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parameter;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

}
