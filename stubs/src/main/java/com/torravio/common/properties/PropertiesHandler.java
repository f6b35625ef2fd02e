// Stand-in for the host's settings reader: <name>.properties from the classpath.
package com.torravio.common.properties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

	private final Properties properties = new Properties();

	public PropertiesHandler(String name) {
		try {
			InputStream in = resource(name).openStream();
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(name + ".properties can't be read", e);
		}
	}

	public String getStringValue(String key) {
		return properties.getProperty(key);
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public static Configuration getConfig(String name) {
		PropertiesConfiguration configuration = new PropertiesConfiguration();
		configuration.setDelimiterParsingDisabled(true);
		try {
			configuration.load(resource(name));
		} catch (ConfigurationException e) {
			throw new IllegalStateException(name + ".properties can't be read", e);
		}
		return configuration;
	}

	private static URL resource(String name) {
		URL url = PropertiesHandler.class.getClassLoader().getResource(name + ".properties");
		if (url == null) {
			throw new IllegalStateException(name + ".properties is not on the classpath");
		}
		return url;
	}

}
