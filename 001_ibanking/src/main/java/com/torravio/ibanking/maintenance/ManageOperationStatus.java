/*
 * Sets a new request status on a route's account-in-route row and on one of its authorization
 * rows, both looked up by key at the default expiry timestamp. CUSUARIO_SISTEMA, NRUTA,
 * SAUTORIZACION and NUEVO_ESTATUS are required and raise HB001 when missing. If a row is not
 * found, that row is skipped without error. When the new status is the NEGADA status, all tables
 * and fields are removed from the detail before it is returned.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.hb.persistence.safe.TibankingrouteauthorizeKey;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.StringUtils;

public class ManageOperationStatus extends MaintenanceCommand{	
	
	@Override
	public Detail executeNormal(Detail detail) throws Exception 
	{		
		String cusuario = getDetailField("CUSUARIO_SISTEMA", detail, true);
		String nruta = getDetailField("NRUTA", detail, true);
		String sautorizacion = getDetailField("SAUTORIZACION", detail, true);
		String newStatus = getDetailField("NUEVO_ESTATUS", detail, true);
		 		
		//Estado solicitudes
		TibankingaccountinrouteKey tiarKey = new TibankingaccountinrouteKey(cusuario, Integer.valueOf(nruta),
				detail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// NRUTA must be numeric: Integer.valueOf throws NumberFormatException before any lookup
		// happens.
		Tibankingaccountinroute tiar = (Tibankingaccountinroute) Helper.getBean(
				Tibankingaccountinroute.class, tiarKey);
		if(tiar != null){
			tiar.setCestatussolicitud(newStatus);
			tiar.setNumeromensaje(detail.getMessageId());
			Helper.saveOrUpdate(tiar);
		}
		
		
		//Autorizaciones
		TibankingrouteauthorizeKey tiraKey =  new TibankingrouteauthorizeKey(cusuario,
				Integer.valueOf(nruta), detail.getCompany(), Integer.valueOf(sautorizacion),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tibankingrouteauthorize tira = (Tibankingrouteauthorize) Helper.getBean(
				Tibankingrouteauthorize.class, tiraKey);
		if(tira != null){
			tira.setCestatussolicitud(newStatus);
			tira.setFautorizacion(ApplicationDates.getDBDate());
			tira.setNumeromensaje(detail.getMessageId());
			
			// DETALLEAUTORIZACION is optional. A blank value keeps the stored detail text instead
			// of overwriting it.
			String detalleAuth = getDetailField("DETALLEAUTORIZACION", detail, false);
			if( StringUtils.isNotBlank(detalleAuth) ){				
				tira.setDetalleautorizacion(detalleAuth);
			}
			
			Helper.saveOrUpdate(tira);
		}
		
		//Si la operación fue negada, se quitan las tablas y campos del detalle
		if(RouteStatus.NEGADA.getStatus().equals(newStatus)){
			detail.removeTables();
			detail.removeFields();
		}
		
				
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
	/**
	 * A field is treated as missing if it is absent or its value is null. Without throwException,
	 * the caller gets an empty string instead of an error.
	 */
	private String getDetailField(String fieldName, Detail pDetail, boolean throwException){
		Field field = pDetail.findFieldByName(fieldName);
		if(field!=null && field.getValue()!=null){
			return field.getStringValue();
		}
		if(throwException){
			throw new TorravioException("HB001", "CAMPO NO ENCONTRADO {0}", new Object[]{fieldName});
		}else{
			return "";
		}				
	}

}
