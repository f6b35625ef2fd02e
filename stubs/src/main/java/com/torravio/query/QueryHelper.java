// Stand-in for the host's query helper: binds each criterion Field as :name, typed by its datatype.
package com.torravio.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Field;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class QueryHelper {

	public static void addRestriction(SQLQuery query, List<Field> fields) throws Exception {
		for (Field field : fields) {
			String datatype = field.getDatatype() == null ? "String" : field.getDatatype();
			Class<?> type = String.class;
			Type hibernateType = StandardBasicTypes.STRING;
			if (datatype.equals("Integer")) {
				type = Integer.class;
				hibernateType = StandardBasicTypes.INTEGER;
			} else if (datatype.equals("Long")) {
				type = Long.class;
				hibernateType = StandardBasicTypes.LONG;
			} else if (datatype.equals("BigDecimal")) {
				type = BigDecimal.class;
				hibernateType = StandardBasicTypes.BIG_DECIMAL;
			} else if (datatype.equals("Date")) {
				type = java.sql.Date.class;
				hibernateType = StandardBasicTypes.DATE;
			} else if (datatype.equals("Timestamp")) {
				type = Timestamp.class;
				hibernateType = StandardBasicTypes.TIMESTAMP;
			} else if (datatype.equals("Boolean")) {
				type = Boolean.class;
				hibernateType = StandardBasicTypes.BOOLEAN;
			}
			query.setParameter(field.getName(), BeanManager.convertObject(field.getValue(), type), hibernateType);
		}
	}

}
