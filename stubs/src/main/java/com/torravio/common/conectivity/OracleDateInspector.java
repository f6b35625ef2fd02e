// Stand-in for the Oracle server's date arithmetic on bind parameters: ((?)-1) becomes an H2 DATEADD.
package com.torravio.common.conectivity;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class OracleDateInspector implements StatementInspector {

	public String inspect(String sql) {
		return sql.replace("((?)-1)", "DATEADD(DAY, -1, CAST(? AS DATE))");
	}

}
