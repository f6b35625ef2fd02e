// Stand-in for the host framework's generic command base (AbstractCommand).
package com.torravio.processor;

import com.torravio.dto.management.Detail;

public abstract class AbstractCommand extends Command {

	private static final long serialVersionUID = 1L;

	public abstract Detail executeCommand(Detail detail) throws Exception;

}
