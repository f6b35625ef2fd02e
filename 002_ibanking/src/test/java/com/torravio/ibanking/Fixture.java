package com.torravio.ibanking;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.dto.management.Detail;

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
}
