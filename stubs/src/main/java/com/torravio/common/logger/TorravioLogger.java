// Stand-in for the host's logger factory (log4j 1.2).
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public class TorravioLogger {

	public static Logger getLogger() {
		return Logger.getLogger("com.torravio");
	}

}
