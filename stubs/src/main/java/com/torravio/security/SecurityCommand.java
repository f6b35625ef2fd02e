// Stand-in for the host framework's security command base (SecurityCommand).
package com.torravio.security;

import com.torravio.dto.management.Detail;
import com.torravio.processor.Command;

public abstract class SecurityCommand extends Command {

	private static final long serialVersionUID = 1L;

	public abstract Detail execute(Detail detail) throws Exception;

}
