// Stand-in for the host's HQL helper on the thread's MAIN session (binds only the parameters its query names).
package com.torravio.common.hb;

import com.torravio.common.Helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class UtilHB {

	private String sentence;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	private final Map<String, Type> types = new LinkedHashMap<String, Type>();

	private int recordperpage;

	public UtilHB() {
	}

	public UtilHB(String sentence) {
		this.sentence = sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public void setString(String name, String value) {
		bind(name, value, StandardBasicTypes.STRING);
	}

	public void setInteger(String name, Integer value) {
		bind(name, value, StandardBasicTypes.INTEGER);
	}

	public void setTimestamp(String name, java.util.Date value) {
		bind(name, value, StandardBasicTypes.TIMESTAMP);
	}

	public void setRecordperpage(int recordperpage) {
		this.recordperpage = recordperpage;
	}

	public Object getObject() {
		Query query = createQuery();
		query.setMaxResults(1);
		List list = query.list();
		return list.isEmpty() ? null : list.get(0);
	}

	public List getList() {
		return createQuery().list();
	}

	public List getList(boolean flag) {
		return createQuery().list();
	}

	public ScrollableResults getScroll() {
		return createQuery().scroll();
	}

	private void bind(String name, Object value, Type type) {
		values.put(name, value);
		types.put(name, type);
	}

	private Query createQuery() {
		Query query = Helper.getSession().createQuery(sentence);
		Set<String> named = query.getParameterMetadata().getNamedParameterNames();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (named.contains(entry.getKey())) {
				query.setParameter(entry.getKey(), entry.getValue(), types.get(entry.getKey()));
			}
		}
		if (recordperpage > 0) {
			query.setMaxResults(recordperpage);
		}
		return query;
	}

}
