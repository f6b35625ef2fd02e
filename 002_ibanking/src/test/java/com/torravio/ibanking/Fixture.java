package com.torravio.ibanking;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.helper.CloseFit1Session;
import com.torravio.ibanking.helper.OpenFit1Session;
import com.torravio.processor.TransactionRunner;

import java.sql.Connection;
import java.sql.DriverManager;

/** Loads the shared FIT1 fixture rows once for the tests. */
public final class Fixture {

	private static boolean loaded;

	public static synchronized void load() throws Exception {
		if (!loaded) {
			Connection connection = DriverManager.getConnection(StubSettings.get("fit1.url"), "sa", "");
			try {
				connection.createStatement().execute("RUNSCRIPT FROM 'classpath:fixture-fit1.sql'");
			} finally {
				connection.close();
			}
			loaded = true;
		}
	}

	public static Detail detail(Object... nameValues) {
		Detail detail = new Detail();
		detail.setUser("u11");
		detail.setCompany(2);
		detail.setLanguage("ES");
		for (int i = 0; i < nameValues.length; i += 2) {
			detail.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
		}
		return detail;
	}

	/** Adds a table named as its alias (page size given for paged ones) and returns it. */
	public static Table table(Detail detail, String alias, Integer records) {
		Table table = new Table(alias, alias);
		table.setRequestedRecords(records);
		detail.addTable(table);
		return table;
	}

	/** Runs the queries between the FIT1 session's opening and closing, as the host chains them. */
	public static Detail run(Detail detail, Class<?>... queries) {
		String[] commands = new String[queries.length + 2];
		commands[0] = OpenFit1Session.class.getName();
		for (int i = 0; i < queries.length; i++) {
			commands[i + 1] = queries[i].getName();
		}
		commands[queries.length + 1] = CloseFit1Session.class.getName();
		return TransactionRunner.run(detail, commands);
	}

	/** A field of a record of a table of the Detail, as text. */
	public static String cell(Detail detail, String alias, int record, String field) {
		return detail.findTableByAlias(alias).findRecordByNumber(record).findFieldByName(field).getStringValue();
	}
}
