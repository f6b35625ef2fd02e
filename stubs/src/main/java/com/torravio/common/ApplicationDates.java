// Stand-in for the host's application dates: the open expiry date (2999-12-31) and the database's current time.
package com.torravio.common;

import java.sql.Timestamp;

import org.hibernate.type.StandardBasicTypes;

public class ApplicationDates {

	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00.0");

	private static final ApplicationDates INSTANCE = new ApplicationDates();

	public static ApplicationDates getInstance() {
		return INSTANCE;
	}

	public static Timestamp getDefaultExpiryTimestamp() {
		return new Timestamp(DEFAULT_EXPIRY_TIMESTAMP.getTime());
	}

	public static java.sql.Date getDefaultExpiryDate() {
		return java.sql.Date.valueOf("2999-12-31");
	}

	public static java.sql.Date getDBDate() {
		return INSTANCE.getDataBaseDate();
	}

	public static Timestamp getDBTimestamp() {
		return INSTANCE.getDataBaseTimestamp();
	}

	public Timestamp getDataBaseTimestamp() {
		return (Timestamp) Helper.getSession().createSQLQuery("select current_timestamp as DBTIME")
				.addScalar("DBTIME", StandardBasicTypes.TIMESTAMP).uniqueResult();
	}

	public java.sql.Date getDataBaseDate() {
		return java.sql.Date.valueOf(getDataBaseTimestamp().toLocalDateTime().toLocalDate());
	}

}
