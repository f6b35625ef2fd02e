// Stand-in for opening the SIAF (AS/400 core) access: the stand-in reads the MAIN database, so it only logs.
package com.torravio.siaf.query;

import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

public class InitSiafQuery {

	public Detail execute(Detail detail) {
		Logger.getLogger(InitSiafQuery.class).debug("SIAF abierto para " + detail.getUser());
		return detail;
	}
}
