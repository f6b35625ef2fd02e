// Stand-in for the host's deployment settings: stubs.properties on the classpath, each key overridable with -Dkey=value.
package com.torravio.common.conectivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StubSettings {

	private static Properties file;

	private StubSettings() {
	}

	public static String get(String key) {
		String value = System.getProperty(key);
		return value != null ? value : load().getProperty(key);
	}

	private static synchronized Properties load() {
		if (file == null) {
			Properties properties = new Properties();
			InputStream in = StubSettings.class.getClassLoader().getResourceAsStream("stubs.properties");
			try {
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("stubs.properties can't be read", e);
			}
			file = properties;
		}
		return file;
	}

}
