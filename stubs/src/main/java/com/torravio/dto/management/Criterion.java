// Stand-in for the host framework's query criterion (Criterion).
package com.torravio.dto.management;

public class Criterion {

	String alias;
	private String name;
	private Object value;
	private String condition;
	CriterionType type = CriterionType.NORMAL;

	public Criterion(String alias, String name, Object value) {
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

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

}
