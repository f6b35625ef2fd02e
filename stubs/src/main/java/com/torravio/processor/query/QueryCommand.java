// Stand-in for the host framework's query command base (QueryCommand).
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.Command;

public abstract class QueryCommand extends Command {

	private static final long serialVersionUID = 1L;

	public abstract Detail execute(Detail detail) throws Exception;

}
