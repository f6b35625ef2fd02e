// Stand-in for the host's result-to-table copier: one Record (numbered from 0) per row, columns[i] = row[i]; at most the table's requested records, flagging more.
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.hibernate.ScrollableResults;

public class ScrollToRecord {

	public ScrollToRecord(ScrollableResults results, Table table, String[] columns) {
		Integer requested = table.getRequestedRecords();
		int size = requested == null ? 0 : requested.intValue();
		for (int count = 0; results.next(); count++) {
			if (size > 0 && count == size) {
				table.setHasMorePages("1");
				return;
			}
			append(results.get(), table, columns);
		}
		if (size > 0) {
			table.setHasMorePages("0");
		}
	}

	static void append(Object[] row, Table table, String[] columns) {
		Record record = new Record(table.getRecordCount());
		for (int i = 0; i < columns.length && i < row.length; i++) {
			record.addField(new Field(columns[i], row[i]));
		}
		table.addRecord(record);
	}

}
