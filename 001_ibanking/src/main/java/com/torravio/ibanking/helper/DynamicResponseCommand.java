/*
 * Post-processes a response Detail according to its IS_VALIDATION_MESSAGE flag. A missing or null
 * flag leaves the detail untouched. When the flag is true, tables not named in the command
 * parameter are removed, and all tables are removed if the parameter is blank; VALIDATION_MESSAGE
 * then becomes an OK-IB response and the flag is reset to 0. When the flag is false,
 * VALIDATION_RESPONSE is set to 1.
 */
package com.torravio.ibanking.helper;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DynamicResponseCommand extends MaintenanceCommand {
	
	public static final String IS_VALIDATION_MESSAGE = "IS_VALIDATION_MESSAGE";
	public static final String VALIDATION_MESSAGE = "VALIDATION_MESSAGE";
	public static final String VALIDATION_RESPONSE = "VALIDATION_RESPONSE";
	
	@Override
    public Detail executeNormal(Detail pDetail) throws Exception {
		Field fIsValidationMsg = pDetail.findFieldByName(IS_VALIDATION_MESSAGE);
		if(fIsValidationMsg == null || fIsValidationMsg.getValue()==null) return pDetail;
		boolean isValidation = fIsValidationMsg.getBooleanValue();
		if(isValidation) {
			String commandParameter = this.getParameter();
			if (StringUtils.isBlank(commandParameter)) {
				pDetail.removeTables();
			}else {
				// Only the whole parameter is trimmed, so aliases must be listed without spaces: a
				// parameter of A,B keeps tables A and B and removes every other table.
				List<String> tablesToExclude = Arrays.asList(commandParameter.trim().split(","));
				for (Table table : pDetail.getTables()) {
					if(!tablesToExclude.contains(table.getAlias())) pDetail.removeTable(table.getAlias());
				}
			}
			Field fValidationMsg = pDetail.findFieldByName(VALIDATION_MESSAGE);
			// Without a message text the tables are already removed, but the flag stays set and no
			// response is assigned.
			if(fValidationMsg == null || fValidationMsg.getValue()==null) return pDetail;
			pDetail.findFieldByNameCreate(IS_VALIDATION_MESSAGE).setValue("0");
			GeneralResponse gr = new GeneralResponse("OK-IB", fValidationMsg.getStringValue());
			pDetail.setResponse(gr);
			return pDetail;
		}else {
			pDetail.findFieldByNameCreate(VALIDATION_RESPONSE).setValue("1");
			return pDetail;
		}
	}
	
	/**
	 * Nothing to undo; the detail passes through unchanged.
	 */
	@Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
