// Stand-in for the host framework's table record (Record).
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Record {

	Integer number;
	private Map<String, Field> fields = new LinkedHashMap<String, Field>();

	public Record() {
	}

	public Record(int number) {
		this.number = Integer.valueOf(number);
	}

	public Field findFieldByName(String name) {
		return fields.get(name);
	}

	public Field findFieldByNameCreate(String name) {
		Field field = fields.get(name);
		if (field == null) {
			field = new Field(name);
			fields.put(name, field);
		}
		return field;
	}

	public void addField(Field field) {
		fields.put(field.getName(), field);
	}

	public Iterable<Field> getFields() {
		return new ArrayList<Field>(fields.values());
	}

	public Object getValue(String name) {
		Field field = fields.get(name);
		return field == null ? null : field.getValue();
	}

	public void setValue(String name, Object value) {
		findFieldByNameCreate(name).setValue(value);
	}

	boolean isEmpty() {
		for (Field field : fields.values()) {
			if (field.getValue() != null) {
				return false;
			}
		}
		return true;
	}

}
