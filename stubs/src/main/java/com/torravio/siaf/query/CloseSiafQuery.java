// Stand-in for closing the SIAF (AS/400 core) access: the stand-in reads the MAIN database, so it only logs.
package com.torravio.siaf.query;

import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public class CloseSiafQuery {

	public Detail execute(Detail detail) {
		Logger.getLogger(CloseSiafQuery.class).debug("SIAF cerrado para " + detail.getUser());
		return detail;
	}
}
