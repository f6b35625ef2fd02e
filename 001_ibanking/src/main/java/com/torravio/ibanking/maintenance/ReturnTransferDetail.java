/*
 * Formats a transfer-detail response. It copies the message id into NRO_REFEREN and rounds each
 * FINANCIERO row's VALOR to two decimals. It rounds the buy and sell quotes to seven decimals and
 * sets TIPOCAMBIO to the larger one, or to "--" when they are equal. Any exception is logged by
 * message only and swallowed, so the detail comes back with whatever was set before the failure.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;

public class ReturnTransferDetail extends MaintenanceCommand {
	private static final Logger LOG = TorravioLogger.getLogger();

	@SuppressWarnings("unchecked")
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		try {
			 
			detail.findFieldByNameCreate("NRO_REFEREN").setValue(detail.getMessageid());
			List<Record> list=detail.findTableByName("FINANCIERO").getRealData();
			if(!list.isEmpty()){
				BigDecimal val;
				for (Record rec : list) {
					 val=new BigDecimal(rec.findFieldByName("VALOR").getValue().toString());
					// Dividing by Constant.BD_ONE with scale 2 and HALF_UP fixes the result at two
					// decimals; a quotient of 12.345 becomes 12.35.
					rec.findFieldByName("VALOR").setValue(val.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP));
				}
			}
			BigDecimal compra=new BigDecimal(detail.findFieldByName("COTIZACIONCOMPRA").getValue().toString());
			compra=compra.divide(Constant.BD_ONE, 7, BigDecimal.ROUND_HALF_UP);
			BigDecimal venta=new BigDecimal(detail.findFieldByName("COTIZACIONVENTA").getValue().toString());
			venta=venta.divide(Constant.BD_ONE, 7, BigDecimal.ROUND_HALF_UP);
			if(compra.compareTo(venta)!=0){
				
				if(compra.compareTo(venta)==1){
					detail.findFieldByNameCreate("TIPOCAMBIO").setValue(compra);
				}else{
					detail.findFieldByNameCreate("TIPOCAMBIO").setValue(venta);
				}
			}else{
				detail.findFieldByNameCreate("TIPOCAMBIO").setValue("--");
			}
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
