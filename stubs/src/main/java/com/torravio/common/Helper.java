// Stand-in for the host's persistence helper: the thread's MAIN and auxiliary (FIT1) Hibernate sessions.
package com.torravio.common;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;

import java.io.Serializable;
import java.sql.Connection;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.type.CompositeType;
import org.hibernate.type.Type;

public class Helper {

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

	private static final ThreadLocal<Session> AUXILIAR_SESSION = new ThreadLocal<Session>();

	public static Session getSession() {
		Session session = SESSION.get();
		if (session == null || !session.isOpen()) {
			session = HbSession.getInstance().getSession();
			SESSION.set(session);
		}
		return session;
	}

	public static void setSession(Session session) {
		if (session == null) {
			SESSION.remove();
		} else {
			SESSION.set(session);
		}
	}

	public static Connection getConnection() {
		return ((SessionImplementor) getSession()).connection();
	}

	public static SQLQuery createSQLQuery(String sql) {
		return getSession().createSQLQuery(sql);
	}

	public static Object getBean(Class type, Object key) {
		return getSession().get(type, (Serializable) key);
	}

	public static void save(Object bean) {
		getSession().save(bean);
	}

	public static void saveOrUpdate(Object bean) {
		getSession().saveOrUpdate(bean);
	}

	public static void update(Object bean) {
		getSession().update(bean);
	}

	// Ends the row's validity: its FHASTA (part of the key or not) becomes the database time.
	public static void expire(Object bean) {
		SessionImplementor session = (SessionImplementor) getSession();
		session.flush();
		SessionFactoryImplementor factory = session.getFactory();
		AbstractEntityPersister persister = (AbstractEntityPersister) factory.getMetamodel().entityPersister(Hibernate.getClass(bean));
		Object id = persister.getIdentifier(bean, session);
		Type idType = persister.getIdentifierType();
		String[] idColumns = persister.getIdentifierColumnNames();
		Object[] idValues = new Object[] { id };
		String fhasta = null;
		if (idType instanceof CompositeType) {
			CompositeType composite = (CompositeType) idType;
			idValues = composite.getPropertyValues(id, session);
			String[] names = composite.getPropertyNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase("fhasta")) {
					fhasta = idColumns[i];
				}
			}
		}
		if (fhasta == null) {
			fhasta = persister.getPropertyColumnNames("fhasta")[0];
		}
		StringBuilder sql = new StringBuilder("update ").append(persister.getTableName()).append(" set ").append(fhasta)
				.append(" = :expiry where ");
		for (int i = 0; i < idColumns.length; i++) {
			sql.append(i == 0 ? "" : " and ").append(idColumns[i]).append(" = :k").append(i);
		}
		SQLQuery query = session.createSQLQuery(sql.toString());
		query.setParameter("expiry", ApplicationDates.getInstance().getDataBaseTimestamp());
		for (int i = 0; i < idColumns.length; i++) {
			query.setParameter("k" + i, idValues[i]);
		}
		query.executeUpdate();
		session.evict(bean);
	}

	public static Object nextValue(String sequence) {
		return getSession().createSQLQuery("select next value for " + sequence).uniqueResult();
	}

	public static Session getAuxiliarSession() {
		Session session = AUXILIAR_SESSION.get();
		if (session == null || !session.isOpen()) {
			session = HbSessionAuxiliar.getInstance().getSession();
			AUXILIAR_SESSION.set(session);
		}
		return session;
	}

	public static void setAuxiliarSession(Session session) {
		if (session != AUXILIAR_SESSION.get()) {
			closeAuxiliarSession();
		}
		if (session != null) {
			AUXILIAR_SESSION.set(session);
		}
	}

	public static void closeAuxiliarSession() {
		Session session = AUXILIAR_SESSION.get();
		AUXILIAR_SESSION.remove();
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

}
