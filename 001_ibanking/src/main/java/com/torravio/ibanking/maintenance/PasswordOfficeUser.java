/*
 * Changes a password for a card-based request, and does nothing when TARJETA is present but does
 * not start with 9999. Without a TUSUARIOSIBANKING table, the current home-banking user is found
 * by company and the request's user value, and ChangePassword runs with that user in USUARIO. With
 * the table, the password row of CUSUARIO is overwritten with the encrypted PASSWORD, and its
 * expiry date is left unchanged.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tuseribanking;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.ChangePassword;

public class PasswordOfficeUser extends MaintenanceCommand {

		
	/*
	 * HQL para buscar los datos del usuario del homebanking
	 * */
	private static final String HQL_HOMEBANKING = 
		"SELECT o FROM com.torravio.hb.persistence.safe.Tuseribanking o "
		+"WHERE  o.pk.cpersona_compania = :cpersona_compania AND "
		+"   o.pk.numerotarjeta = :numerotarjeta AND "
		+"   o.pk.fhasta = :fhasta ";

	public Detail executeNormal(Detail detail) throws Exception {
		
		/*
		 * Solo se procesan las tarjetas que empiezan con 9999
		 * */
		
		String card = (String)detail.findFieldByNameCreate("TARJETA").getValue();		
		// A null TARJETA passes this check and is processed.
		if (card!=null && card.substring(0, 4).compareTo("9999")!=0){
			
			return detail;
		}
		
		Table table = detail.findTableByAlias("TUSUARIOSIBANKING");
		
		/*
		 * Sin la tabla TUSUARIOSIBANKING solo se cambia el password
		 * del usuario del homebanking
		 * */
		
		if(table==null){
			
			// The request's user value is passed as the card number of the lookup; when no current
			// row matches, IBK003 is raised.
			Tuseribanking  userHomeBanking = getUserHomeBanking(detail.getCompany(), detail.getUser());
			if(userHomeBanking==null){
				throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[]{detail.getUser()});
			}
			// ChangePassword receives this same detail, so it works on the home-banking user code
			// written into USUARIO, and its result is returned directly.
			detail.findFieldByNameCreate("USUARIO").setValue(userHomeBanking.getCusuario());
			ChangePassword changePassword = new ChangePassword();
		 
			return changePassword.executeNormal(detail);
		}	
		
		String cusuario = (String)detail.findFieldByNameCreate("CUSUARIO").getValue();
		String password = (String)detail.findFieldByNameCreate("PASSWORD").getValue();

		if(cusuario == null ) {
			throw new TorravioException("IBK001","VALORES NO ENVIADOS",new Object[]{});
		}		
		TuserKey userKey = new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		// Both the user and its password row must exist with the default expiry date as fhasta; if
		// either is missing, IBK003 is raised with the user code.
		Tuser user = Helper.getSession().get(Tuser.class, userKey);

		if(user==null){				
			throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[]{cusuario});
		}
		Decrypt decrypt= new Decrypt();
		TpassworduserKey passworduserKey = new TpassworduserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		Tpassworduser passworduser = Helper.getSession().get(Tpassworduser.class, passworduserKey);
		if(passworduser==null){
			throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[]{cusuario});
		}
		// The new password is encrypted through Decrypt before saveOrUpdate writes it.
		passworduser.setPassword(decrypt.encrypt(password));			
		Helper.saveOrUpdate(passworduser);
		return detail;
	}
	
	/**
	 * Busca el usuario del homebanking vigente.
	 * 
	 * @param cpersona_compania
	 * @param numerotarjeta
	 * @return
	 * @throws Exception
	 */
	private Tuseribanking  getUserHomeBanking(Integer cpersona_compania, String numerotarjeta) throws Exception {
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_HOMEBANKING);
		
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("numerotarjeta", numerotarjeta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		return (Tuseribanking) utilHB.getObject();
		
	}
	
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	
}
