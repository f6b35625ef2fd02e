// Stand-in for the host framework's DTO field (Field).
package com.torravio.dto.management;

import java.math.BigDecimal;

public class Field {

	String alias;
	private String name;
	private Object value;
	private String datatype;

	public Field(String name) {
		this.name = name;
	}

	public Field(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Field(String alias, String name, Object value) {
		this.alias = alias;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	// Called by OfficeOperationsQuery; nothing reads an old value, so it is not kept.
	public void setOldValue(Object oldValue) {
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getStringValue() {
		return value == null ? "" : value.toString();
	}

	public Integer getIntegerValue() {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		return Integer.valueOf(value.toString().trim());
	}

	public Long getLongValue() {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		return Long.valueOf(value.toString().trim());
	}

	public BigDecimal getBigDecimalValue() {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return new BigDecimal(value.toString().trim());
	}

	public boolean getBooleanValue() {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		String s = getStringValue().trim();
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

}
