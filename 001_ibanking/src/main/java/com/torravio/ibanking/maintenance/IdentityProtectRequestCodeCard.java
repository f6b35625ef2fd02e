package com.torravio.ibanking.maintenance;

import com.torravio.common.MailSender;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.util.UserUtils;
import com.torravio.security.ws.identityprotect.IdentityProtectServiceWrapper;
import com.torravio.security.ws.identityprotect.MostrarTarjetaString;
import com.torravio.security.ws.identityprotect.OperationException;
import com.torravio.security.ws.identityprotect.SolicitarTarjeta;
import com.torravio.security.ws.identityprotect.ValidarUsuario;

import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;

public class IdentityProtectRequestCodeCard extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		// Primero se valida el usuario contra el servicio de Identity Protect; si no tiene tarjeta
		// se solicita una y se envían sus coordenadas por correo al cliente

		String user = detail.getUser();
		IdentityProtectServiceWrapper ips = new IdentityProtectServiceWrapper();
		ValidarUsuario vparams = new ValidarUsuario(user); 
		boolean existeIdTarjeta = false;

		//validar usuario
		try {
			// Sin código de tarjeta, solo validar usuario
			existeIdTarjeta = ips.validarUsuario(vparams);
		} catch(OperationException ex) {
			if(ex.getMessageCode() == 1003) {
				existeIdTarjeta = false;
			} else if(ex.getMessageCode() == 1004) {
				//usuario ya tiene tarjeta registrada
				existeIdTarjeta = true; 
			} else if(ex.getMessageCode() == 1019) {
				throw new TorravioException("HBK036", "LA TARJETA DE COORDENADAS HA EXPIRADO. POR FAVOR CONTÁCTESE CON EL BANCO.", ex, new Object[0]);
			} else {
				throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex, new Object[0]);
			}
		}
		
		if(existeIdTarjeta) {
			return detail;
		}
		
		//segunda validación, con tipo de validación "A"
		vparams.setSTipoValidacion("A");
		try {
			// Sin código de tarjeta, no usamos el parámetro
			existeIdTarjeta |= ips.validarUsuario(vparams);
		} catch (OperationException ex) {
			throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex, new Object[0]);
		}
		
		if(!existeIdTarjeta) {
			Configuration configuration = PropertiesHandler.getConfig("identityprotect");
			SolicitarTarjeta solicitarTarjetaParams = new SolicitarTarjeta(user, configuration.getInt("numTokens", 3));
			solicitarTarjetaParams.setIpClient(detail.getIpaddress());
			
			int serial = 0;
			
			try {
				// Identity Protect generará la tarjeta y nos retornará el serial
				serial = ips.solicitarTarjeta(solicitarTarjetaParams);
 
				// obtener las coordenadas para mostrarlas en el mensaje al cliente
				MostrarTarjetaString mostrarParams = new MostrarTarjetaString(user, serial);

				// El servicio retorna las coordenadas de la tarjeta como strings; para el correo se formatean a una tabla html
				String[][] cardCodes = ips.mostrarTarjetaString(mostrarParams);
				
				// Enviar la tarjeta al cliente
				sendCodeCardToClient(user, serial, cardCodes, configuration);

				detail.findFieldByNameCreate("_TARJETA_SOLICITADA").setValue("1");
				
			} catch (OperationException ex) {
				throw new TorravioException("HBK037", "ERROR AL PROCESAR SOLICITUD EN SERVICIO IDENTITY PROTECT", ex, new Object[0]);
			}
		}
		
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
	private void sendCodeCardToClient(String username, int serial, String[][] cardCodes, Configuration config) {
		
		boolean isOfficeBankingUser = UserUtils.isOfficeBankingUser(username);
		String mailAddress = UserUtils.getUserEmail(username, isOfficeBankingUser);

		if(isOfficeBankingUser) {
			username = UserUtils.getOfficeBankingUsername(username);
		}

		if(mailAddress == null) {
			throw new TorravioException("IB-501", "Usuario {0} no tiene parametrizadas direcciones de correo.", new Object[] {username});	
		}
		
		String subject = config.getString("codecard.subject");
		String textPattern = config.getString("codecard.message");
		
		StringBuilder htmlCodeCard = new StringBuilder();
		
		String htmlTableHeader = "<table><thead><tr><th></th><th>A</th><th>B</th><th>C</th><th>D</th><th>E</th><th>F</th><th>G</th><th>H</th><th>I</th><th>J</th></tr></thead><tbody>";
		htmlCodeCard.append(htmlTableHeader);
		
		final int ROWS = 5;
		final int COLUMNS = 10;
		
		for(int i = 0; i < ROWS; i++) {
			htmlCodeCard.append("<tr><td><b>")
			.append(Integer.toString(i + 1)).append("</b></td>");
				
			for(int j = 0; j < COLUMNS; j++) {
				htmlCodeCard.append("<td>").append(cardCodes[i][j]).append("</td>");
			}
			
			htmlCodeCard.append("</tr>");
		}

		htmlCodeCard.append("</tbody></table>");
		
		String message = MessageFormat.format(textPattern, username, Integer.toString(serial), htmlCodeCard.toString());
		
		MailSender mailSender = new MailSender(subject, message, mailAddress);
		mailSender.start();
	}

}
