/*
 * Loads the instalment schedule of one account and appends one record per instalment to the
 * detail's INSTALMENTS table. execute checks the LEVEL field first. process runs the native query
 * bound to CCUENTA on the auxiliary session, and fillDetail turns each result row into a record.
 */
package com.torravio.ibanking.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class InvestmentInstalments extends QueryCommand {
	/**
	 * fillDetail reads the columns by index, 0 to 5, in this order. Rows are sorted by instalment
	 * number, so records are appended in that order.
	 */
	public static final String SQL_INVESTMENT_INSTALMENTS = "select vv.NUMEROCUOTA,vv.NUMERODIAS,\n"
			+ "vv.FPAGO,vv.INTEREESNETO,vv.PAGO,vv.FVENCIMIENTO\n" + "from vtablapagosplazofijo vv\n"
			+ "where ccuenta =:account \n" + "order by vv.NUMEROCUOTA";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		String level = (String) pDetail.findFieldByName("LEVEL").getValue();
		// Only a LEVEL of exactly "3" loads data; any other value returns the detail untouched.
		if (level.compareTo("3") == 0) {
			try {
				process(pDetail);
			} catch (Exception e) {
				// Only the failure path closes the auxiliary session here; the original exception
				// is then rethrown unchanged.
				Helper.closeAuxiliarSession();
				throw e;

			}
		}
		return pDetail;

	}

	private void process(Detail detail) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_INVESTMENT_INSTALMENTS);
		sql.setString("account", (String) detail.findFieldByName("CCUENTA").getValue());
		List<Object[]> list = sql.list();
		for (Object[] objects : list) {
			fillDetail(detail, objects);

		}

	}

	private void fillDetail(Detail detail, Object[] objects) throws Exception {
		Table table = detail.findTableByName("INSTALMENTS");
		Record record = new Record();
		Field finstalNumber = new Field("NUMEROCUOTA", BeanManager.convertObject(objects[0], Integer.class));
		record.addField(finstalNumber);
		Field fdaysNumber = new Field("NUMERODIAS", BeanManager.convertObject(objects[1], Integer.class));
		record.addField(fdaysNumber);
		// Both dates use this pattern, so month names follow the default locale. A null date
		// column becomes an empty string instead of a formatted value.
		SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
		String payDate = "";
		if (objects[2] != null) {
			payDate = sd.format(BeanManager.convertObject(objects[2], Date.class));
		}
		Field fpayDate = new Field("FPAGO", payDate);
		record.addField(fpayDate);
		Field finterest = new Field("INTEREESNETO", BeanManager.convertObject(objects[3], BigDecimal.class));
		record.addField(finterest);
		Field fpay = new Field("PAGO", BeanManager.convertObject(objects[4], BigDecimal.class));
		record.addField(fpay);
		String expiryDate = "";
		if (objects[5] != null) {
			expiryDate = sd.format(BeanManager.convertObject(objects[5], Date.class));
		}
		Field fexpiryDate = new Field("FVENCIMIENTO", expiryDate);
		record.addField(fexpiryDate);
		table.addRecord(record);

	}

}
