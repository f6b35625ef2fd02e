// Stand-in for the host's auxiliary FIT1 database connectivity (native SQL only, H2 in Oracle mode).
package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HbSessionAuxiliar {

	private static final HbSessionAuxiliar INSTANCE = new HbSessionAuxiliar();

	private SessionFactory sessionFactory;

	public static HbSessionAuxiliar getInstance() {
		return INSTANCE;
	}

	private synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration();
			configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle12cDialect");
			configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
			configuration.setProperty("hibernate.connection.url", StubSettings.get("fit1.url"));
			configuration.setProperty("hibernate.connection.username", "sa");
			configuration.setProperty("hibernate.connection.password", "");
			configuration.setProperty("hibernate.session_factory.statement_inspector",
					"com.torravio.common.conectivity.OracleDateInspector");
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	public Session getSession() {
		return getSessionFactory().openSession();
	}

}
