// Stand-in for the host's value converter: a value (Field value, SQL cell, text) as exactly the requested class.
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;

public class BeanManager {

	public static <T> T convertObject(Object value, Class<T> target) throws Exception {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			value = clob.getSubString(1, (int) clob.length());
		}
		if (value == null || target.isInstance(value)) {
			return target.cast(value);
		}
		if (target == String.class) {
			return target.cast(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() == 0) {
				return null;
			}
			value = fromText(text, target);
		}
		if (value instanceof java.util.Date) {
			long time = ((java.util.Date) value).getTime();
			if (target == java.sql.Date.class) {
				return target.cast(new java.sql.Date(time));
			}
			if (target == Timestamp.class) {
				return target.cast(new Timestamp(time));
			}
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			if (target == Integer.class) {
				return target.cast(Integer.valueOf(number.intValue()));
			}
			if (target == Long.class) {
				return target.cast(Long.valueOf(number.longValue()));
			}
			if (target == BigDecimal.class) {
				return target.cast(new BigDecimal(number.toString()));
			}
			if (target == Boolean.class) {
				return target.cast(Boolean.valueOf(number.intValue() != 0));
			}
		}
		if (target.isInstance(value)) {
			return target.cast(value);
		}
		throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + target.getName());
	}

	private static Object fromText(String text, Class<?> target) {
		if (target == Integer.class || target == Long.class || target == BigDecimal.class) {
			return new BigDecimal(text);
		}
		if (target == Boolean.class) {
			return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
		}
		if (target == java.sql.Date.class) {
			return java.sql.Date.valueOf(text.substring(0, 10));
		}
		if (target == Timestamp.class) {
			return text.length() == 10 ? Timestamp.valueOf(text + " 00:00:00") : Timestamp.valueOf(text);
		}
		return text;
	}

}
