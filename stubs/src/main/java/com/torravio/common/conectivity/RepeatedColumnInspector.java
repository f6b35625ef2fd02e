// Stand-in for the host database driver's tolerance of a column selected twice: the repeat gets its own alias.
package com.torravio.common.conectivity;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class RepeatedColumnInspector implements StatementInspector {

	private static final long serialVersionUID = 1L;

	private static final Pattern PLAIN_COLUMN = Pattern.compile("^(?:\\w+\\.)?(\\w+)$");

	public String inspect(String sql) {
		String trimmed = sql.trim();
		if (!trimmed.regionMatches(true, 0, "select ", 0, 7)) {
			return sql;
		}
		StringBuilder result = new StringBuilder();
		Set<String> names = new HashSet<String>();
		int depth = 0;
		int start = 7;
		for (int i = start; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
			boolean from = depth == 0 && trimmed.regionMatches(true, i, " from ", 0, 6);
			if (depth == 0 && (c == ',' || from)) {
				String item = trimmed.substring(start, i);
				Matcher matcher = PLAIN_COLUMN.matcher(item.trim());
				result.append(item);
				if (matcher.matches() && !names.add(matcher.group(1).toUpperCase())) {
					result.append(" AS ").append(matcher.group(1)).append('_').append(names.size());
				}
				if (from) {
					return trimmed.substring(0, 7) + result + trimmed.substring(i);
				}
				result.append(',');
				start = i + 1;
			}
		}
		return sql;
	}

}
