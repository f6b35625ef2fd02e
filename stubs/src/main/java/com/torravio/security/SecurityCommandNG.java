// Stand-in for the host framework's injected security command base (SecurityCommandNG, fields via @In/@Out).
package com.torravio.security;

import com.torravio.processor.Command;

public abstract class SecurityCommandNG extends Command {

	private static final long serialVersionUID = 1L;

	public abstract void execute() throws Exception;

}
