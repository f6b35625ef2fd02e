/*
 * Gives the integration tests shared database and mail helpers. load runs the fixture script once
 * per JVM: it is synchronized and guarded by a static flag, so every test class can call it from
 * @BeforeClass. detail and table build requests. value and update both go through run, which opens
 * and closes its own connection to the "main.url" database on each call. mail polls the outbox
 * folder, because mails are written on another thread.
 */
package com.torravio.ibanking;

import com.torravio.common.conectivity.StubSettings;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Loads the shared fixture rows once and reads rows back for the tests. */
public final class Fixture {

	/**
	 * Set only after the script has run without throwing, so a failed script is attempted again by
	 * the next load call.
	 */
	private static boolean loaded;

	/**
	 * Taken when the class is initialized. mail allows one second of slack before it and ignores
	 * outbox files modified earlier, which hides mails left by previous runs.
	 */
	private static final long STARTED = System.currentTimeMillis();

	public static synchronized void load() throws Exception {
		if (!loaded) {
			update("RUNSCRIPT FROM 'classpath:fixture-main.sql'");
			loaded = true;
		}
	}

	/**
	 * nameValues alternates field names and values. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
	 * ClassCastException. The language is always "ES".
	 */
	public static Detail detail(String user, Integer company, Object... nameValues) {
		Detail detail = new Detail();
		detail.setUser(user);
		detail.setCompany(company);
		detail.setLanguage("ES");
		for (int i = 0; i < nameValues.length; i += 2) {
			detail.findFieldByNameCreate((String) nameValues[i]).setValue(nameValues[i + 1]);
		}
		return detail;
	}

	public static Table table(Detail detail, String alias) {
		// The table's name and alias are the same text, so tests can find it with findTableByAlias
		// using the table name.
		Table table = new Table(alias, alias);
		detail.addTable(table);
		return table;
	}

	public static Object value(String sql, Object... params) throws Exception {
		// Returns the first column of the first row, or null when the query returns no row.
		return run(true, sql, params);
	}

	public static int update(String sql, Object... params) throws Exception {
		return (Integer) run(false, sql, params);
	}

	/**
	 * Parameters are bound 1-based in the order given. The connection is closed in the finally
	 * block even when preparing or executing the statement throws.
	 */
	private static Object run(boolean query, String sql, Object... params) throws Exception {
		Connection connection = DriverManager.getConnection(StubSettings.get("main.url"), "sa", "");
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			if (!query) {
				return statement.executeUpdate();
			}
			ResultSet rs = statement.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			connection.close();
		}
	}

	/** Text of a mail to the address containing the text, written by this test run (waits for the mail thread), or null. */
	public static String mail(String to, String text) throws Exception {
		// Makes 50 passes with a 100 ms sleep after each one, so it gives up after about five
		// seconds and returns null.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			File[] files = new File(StubSettings.get("mail.outbox")).listFiles();
			for (int j = 0; files != null && j < files.length; j++) {
				String mail = new String(Files.readAllBytes(files[j].toPath()), StandardCharsets.UTF_8);
				// The address must fill the whole first header line, so a header for a longer
				// address that merely contains it does not match.
				if (files[j].lastModified() >= STARTED - 1000 && mail.startsWith("To: " + to + "\n") && mail.contains(text)) {
					return mail;
				}
			}
		}
		return null;
	}
}
