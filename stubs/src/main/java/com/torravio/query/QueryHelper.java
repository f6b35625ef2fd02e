// Stand-in for the host's query helper: binds each criterion Field as :name, typed by its datatype.
package com.torravio.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Field;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class QueryHelper {

	public static void addRestriction(SQLQuery query, List<Field> fields) throws Exception {
		for (Field field : fields) {
			Class<?> type = String.class;
			Type hibernateType = StandardBasicTypes.STRING;
			if ("Integer".equals(field.getDatatype())) {
				type = Integer.class;
				hibernateType = StandardBasicTypes.INTEGER;
			}
			query.setParameter(field.getName(), BeanManager.convertObject(field.getValue(), type), hibernateType);
		}
	}

}
