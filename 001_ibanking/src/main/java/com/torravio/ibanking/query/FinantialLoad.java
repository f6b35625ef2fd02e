/*
 * Loads the XML payload stored for a system user and route number and parses it into a new Detail.
 * It copies the caller's request context onto that Detail and returns it in place of the incoming
 * one.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.processor.query.QueryCommand;

import java.io.Reader;

public class FinantialLoad extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception
	{
		// The key combines CUSUARIO_SISTEMA, NRUTA parsed as an Integer, the request's company and
		// the default expiry timestamp. A null field value throws NullPointerException from
		// toString, and a non-numeric NRUTA throws NumberFormatException.
		TibankingaccountinrouteKey key = new TibankingaccountinrouteKey(pDetail.findFieldByNameCreate("CUSUARIO_SISTEMA").getValue().toString(), Integer.valueOf(pDetail.findFieldByNameCreate("NRUTA").getValue().toString()), pDetail.getCompany(), ApplicationDates.getDefaultExpiryTimestamp());
		// When no row matches, get returns null, and the getDatos call below then throws
		// NullPointerException.
		Tibankingaccountinroute route = Helper.getSession().get(Tibankingaccountinroute.class, key);
		

		StringBuilder det=new StringBuilder("<?xml version='1.0' encoding='ISO-8859-1'?>");
		
		Reader reader= route.getDatos().getCharacterStream();
		int car=0;
		// Reads the stored character data one character at a time until read returns -1, appending
		// everything after the fixed XML declaration.
		while (car!=-1){
			car=reader.read();
			if (car!=-1) det.append((char)car);
		}
		reader.close();

		XMLParser xml=new XMLParser(det.toString());
		
		Detail detail=new Detail(xml);
		// The parsed detail takes its user, session, channel, accounting date and other request
		// metadata from pDetail, so later processing runs in the caller's context.
		detail.setUser(pDetail.getUser());
		detail.setLanguage(pDetail.getLanguage());
		detail.setTerminal(pDetail.getTerminal());
		detail.setSessionid(pDetail.getSessionid());
		detail.setRole(pDetail.getRole());
		detail.setSecuritylevel(pDetail.getSecuritylevel());
		detail.setType(pDetail.getType());
		detail.setIpaddress(pDetail.getIpaddress());
		detail.setSubsystem(pDetail.getSubsystem());
		detail.setTransaction(pDetail.getTransaction());
		detail.setVersion(pDetail.getVersion());
		detail.setArea(pDetail.getArea());
		detail.setCompany(pDetail.getCompany());
		detail.setOriginbranch(pDetail.getOriginbranch());
		detail.setOriginoffice(pDetail.getOriginoffice());
		detail.setMessageid(pDetail.getMessageid());
		detail.setReverse(pDetail.getReverse());
		detail.setChannel(pDetail.getChannel());
		detail.setAccountingdate(pDetail.getAccountingdate());
		return detail;
	}

}
