/*
 * execute returns the incoming Detail unchanged: no query runs and no field or table is altered.
 */
package com.torravio.ibanking.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

@SuppressWarnings("unchecked")
public class OfficeTransactionApprove extends QueryCommand {

    public Detail execute(Detail detail) throws Exception {
        return detail;
    }
}
