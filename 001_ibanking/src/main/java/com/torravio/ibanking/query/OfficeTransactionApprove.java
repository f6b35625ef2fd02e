package com.torravio.ibanking.query;

import com.torravio.dto.management.Detail;

@SuppressWarnings("unchecked")
public class OfficeTransactionApprove {

    public Detail execute(Detail detail) throws Exception {
        return detail;
    }
}
