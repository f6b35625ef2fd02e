/*
 * Rewrites the transactional password of each TUSUARIOPASSWORD record. It resolves the value with
 * OfficeBankingUtil.getRealPassword and encrypts it with Decrypt.encrypt. The result goes back
 * into the record and into the user's Tpassworduser row valid at the default expiry.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.ibanking.query.OfficeBankingUtil;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class TransactionalPassword extends MaintenanceCommand {


    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        
        // The transactional password of each record is decoded and re-encrypted before it is stored
        Decrypt decrypt = new Decrypt();
        
        Table tabla = detail.findTableByName("TUSUARIOPASSWORD");
        
        // Without the table, the detail is returned untouched.
        if (tabla != null) {
            
            for (Record record : tabla.getRecords()) {
                
                Field fTranPass = record.findFieldByName("PASSWORDTRANSACCIONAL");
                Field fuser = record.findFieldByName("CUSUARIO");
                
                // Records lacking either field are skipped entirely.
                if (fTranPass != null && fuser != null) {
                    
                    String tranPassVal = decrypt.encrypt(OfficeBankingUtil.getRealPassword(fTranPass.getStringValue()));
                    // The record is updated even when no persisted row exists for the user.
                    fTranPass.setValue(tranPassVal);
                    String cuser = fuser.getStringValue();
                    
                    TpassworduserKey tpuKey = 
                        new TpassworduserKey(cuser,
                                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    
                    Tpassworduser tpu = 
                        (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
                    
                    // Persistence only happens when the row already exists; no new row is created.
                    if(tpu != null) {
                        tpu.setPasswordtransaccional(tranPassVal);
                        Helper.saveOrUpdate(tpu);
                    }
                }

            }
        }
        
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
