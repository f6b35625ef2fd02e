// Stand-in for the host's paged result-to-table copier: the table's page (from 1) of its requested size, and whether more follow.
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Table;

import org.hibernate.ScrollableResults;

public class ScrollToPage {

	public ScrollToPage(ScrollableResults results, Table table, String[] columns) {
		Integer pageNumber = table.getPageNumber();
		Integer requested = table.getRequestedRecords();
		int size = requested == null || requested.intValue() <= 0 ? 0 : requested.intValue();
		int first = size == 0 || pageNumber == null || pageNumber.intValue() < 1 ? 0 : (pageNumber.intValue() - 1) * size;
		boolean more = false;
		int index = 0;
		while (results.next()) {
			if (size > 0 && index >= first + size) {
				more = true;
				break;
			}
			if (index >= first) {
				ScrollToRecord.append(results.get(), table, columns);
			}
			index++;
		}
		table.setHasMorePages(more ? "1" : "0");
	}

}
