// Stand-in for the host framework's maintenance command base (MaintenanceCommand).
package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.Command;

public abstract class MaintenanceCommand extends Command {

	private static final long serialVersionUID = 1L;

	public abstract Detail executeNormal(Detail detail) throws Exception;

	public abstract Detail executeReverse(Detail detail) throws Exception;

}
