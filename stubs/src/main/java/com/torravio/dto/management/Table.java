// Stand-in for the host framework's DTO table (Table).
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table {

	private String name;
	private String alias;
	private List<Record> records = new ArrayList<Record>();
	private List<Criterion> criteria = new ArrayList<Criterion>();
	private List<Join> joins = new ArrayList<Join>();
	private List<Dependence> dependencies = new ArrayList<Dependence>();
	private Integer pageNumber;
	private Integer requestedRecords;
	String hasMorePages;
	boolean special;
	boolean readonly;
	boolean financial;

	public Table(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<Record> getRecords() {
		return records;
	}

	public List<Record> getRealData() {
		List<Record> data = new ArrayList<Record>();
		for (Record record : records) {
			if (!record.isEmpty()) {
				data.add(record);
			}
		}
		return data;
	}

	public int getRecordCount() {
		return records.size();
	}

	public Record findRecordByNumber(int number) {
		for (Record record : records) {
			if (record.number != null && record.number.intValue() == number) {
				return record;
			}
		}
		return null;
	}

	public void addRecord(Record record) {
		if (record.number == null) {
			record.number = Integer.valueOf(records.size());
		}
		records.add(record);
	}

	public void removeRecord(int index) {
		records.remove(index);
	}

	public void clearRecords() {
		records.clear();
	}

	public void clearEmptyRecords() {
		Iterator<Record> it = records.iterator();
		while (it.hasNext()) {
			if (it.next().isEmpty()) {
				it.remove();
			}
		}
	}

	public void reassignRecordNumbers() {
		for (int i = 0; i < records.size(); i++) {
			records.get(i).number = Integer.valueOf(i);
		}
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	public Criterion findCriterionByName(String name) {
		for (Criterion criterion : criteria) {
			if (criterion.getName().equals(name)) {
				return criterion;
			}
		}
		return null;
	}

	public Criterion findCriterionByName(String name, CriterionType type) {
		for (Criterion criterion : criteria) {
			if (criterion.getName().equals(name) && criterion.type == type) {
				return criterion;
			}
		}
		return null;
	}

	public void addCriterion(Criterion criterion) {
		criteria.add(criterion);
	}

	public Iterable<Join> getJoins() {
		return joins;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public Iterable<Dependence> getDependencies() {
		return dependencies;
	}

	public void addDependence(Dependence dependence) {
		dependencies.add(dependence);
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getRequestedRecords() {
		return requestedRecords;
	}

	public void setRequestedRecords(Integer requestedRecords) {
		this.requestedRecords = requestedRecords;
	}

	public void setHasMorePages(String hasMorePages) {
		this.hasMorePages = hasMorePages;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setFinancial(boolean financial) {
		this.financial = financial;
	}

}
