// Stand-in for the host's MAIN database connectivity (Hibernate SessionFactory over H2 in DB2 mode).
package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HbSession {

	private static final HbSession INSTANCE = new HbSession();

	private SessionFactory sessionFactory;

	public static HbSession getInstance() {
		return INSTANCE;
	}

	public synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration configuration = new Configuration().configure("hibernate-main.cfg.xml");
			configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
			configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
			configuration.setProperty("hibernate.connection.url", StubSettings.get("main.url"));
			configuration.setProperty("hibernate.connection.username", "sa");
			configuration.setProperty("hibernate.connection.password", "");
			configuration.setProperty("hibernate.query.sql.jdbc_style_params_base", "true");
			// Sessions used without a transaction (RoleOfficeUser's own ones) write in auto-commit, as on the host.
			configuration.setProperty("hibernate.connection.autocommit", "true");
			configuration.setProperty("hibernate.allow_update_outside_transaction", "true");
			configuration.setProperty("hibernate.session_factory.statement_inspector",
					"com.torravio.common.conectivity.RepeatedColumnInspector");
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	public Session getSession() {
		return getSessionFactory().openSession();
	}

}
