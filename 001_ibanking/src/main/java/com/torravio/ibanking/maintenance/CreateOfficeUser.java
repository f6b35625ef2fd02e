/*
 * Either changes an existing user's role or creates a new office banking user, depending on the
 * CHANGEROL field. A role change expires the user's role-transaction rows under the old role CROL
 * and writes NEWROL on the company membership. A new user is first checked against duplicate
 * emboss values for the same company and person, and then gets a derived virtual card number. The
 * card and person-card rows are saved next, then, through createOfficeUser, the user, encrypted
 * password, company id and company membership, and finally the internet banking row linking
 * person, card and emboss.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tcardid;
import com.torravio.hb.persistence.acco.view.TcardidKey;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.TpersoncardidKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tibankingroltransaction;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.hb.persistence.safe.Tusercompanyid;
import com.torravio.hb.persistence.safe.TusercompanyidKey;
import com.torravio.hb.persistence.safe.Tuseribanking;
import com.torravio.hb.persistence.safe.TuseribankingKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CreateOfficeUser extends MaintenanceCommand {
	/**
	 * Service code stored on the Tcardid created for each new user.
	 */
	private static final Integer SERVICE = 1;
	/**
	 * The next user code is the highest ccodigousuario plus one, taken across all Tusercompany
	 * rows regardless of company or end date.
	 */
	private static final String HQL_USERCODE = "SELECT MAX(COALESCE(o.ccodigousuario,0))+1 FROM com.torravio.hb.persistence.safe.Tusercompany o";
	/**
	 * Counts this person's internet banking rows at the default expiry timestamp and adds one to
	 * give the next card sequence: with two existing rows the new card uses 03.
	 */
	private static final String HQL_COUNTOFFICEUSER = "SELECT COUNT(o.emboss)+1 FROM com.torravio.hb.persistence.safe.Tuseribanking o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania AND "
			+ "   o.pk.cpersona = :cpersona AND "
			+ "   o.pk.fhasta = :fhasta ";
	/**
	 * Finds an internet banking row with the same company, person and emboss at the default expiry
	 * timestamp; it is used for the duplicate check.
	 */
	private static final String HQL_OFFICEUSER = "SELECT o FROM com.torravio.hb.persistence.safe.Tuseribanking o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania AND "
			+ "   o.pk.cpersona = :cpersona AND "
			+ "   o.emboss = :emboss AND "
			+ "   o.pk.fhasta = :fhasta ";
	/**
	 * Role-transaction rows of one user under one role, limited to those carrying the default
	 * expiry timestamp.
	 */
	private static final String HQL_ROLTRANSACTION = "SELECT o FROM com.torravio.hb.persistence.safe.Tibankingroltransaction o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania  AND "
			+ "   o.pk.cpersona = :cpersona AND "
			+ "   o.pk.crol= :crol AND "
			+ "   o.pk.cusuario = :cusuario AND "
			+ "   o.pk.fhasta = :fhasta ";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String changerol = (String) detail.findFieldByNameCreate("CHANGEROL").getValue();
		Integer compania = BeanManager.convertObject(detail.findFieldByNameCreate("COMPANIA").getValue(),Integer.class);
		Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);
		String emboss = BeanManager.convertObject(detail.findFieldByNameCreate("EMBOSS").getValue(),String.class);
		emboss = StringUtils.upperCase(emboss);
		Integer crol = BeanManager.convertObject(detail.findFieldByNameCreate("CROL").getValue(),Integer.class);
		Integer newrol = BeanManager.convertObject(detail.findFieldByNameCreate("NEWROL").getValue(),Integer.class);
		String password = BeanManager.convertObject(detail.findFieldByNameCreate("PASSWORD").getValue(),String.class);
		String cusuario = BeanManager.convertObject(detail.findFieldByNameCreate("CUSUARIO").getValue(), String.class);
		String nombreusuario = BeanManager.convertObject(detail.findFieldByNameCreate("NOMBREUSUARIO").getValue(), String.class);
		nombreusuario = StringUtils.upperCase(nombreusuario);
		
		// Only the exact text true selects the role change; this branch checks no required fields
		// and returns before any creation step.
		if(changerol!=null && changerol.compareTo("true") == 0) {
			// The old role CROL selects which transaction rows to expire; NEWROL is then written
			// on the membership.
			List<Tibankingroltransaction> listRoltransaction = listRolTransactionByUser(compania, cpersona, crol, cusuario);
			if(listRoltransaction != null) {
				for(Tibankingroltransaction roltransaction : listRoltransaction) {
					Helper.expire(roltransaction);
				}
			}
			
			TusercompanyKey usercompanyKey = new TusercompanyKey(compania,
					cusuario, ApplicationDates.getDefaultExpiryTimestamp());
			
			Tusercompany usercompany = Helper.getSession()
					.get(Tusercompany.class, usercompanyKey);
			// The role-transaction rows have already been passed to Helper.expire by the time this
			// check runs.
			if (usercompany == null) {
				throw new TorravioException("IBK003","NO EXISTE EL USUARIO {0}",new Object[] { cusuario });
			}
		
			usercompany.setCrol(newrol);
			
			Helper.saveOrUpdate(usercompany);
			
			return detail;
		}

		if (compania == null || cpersona == null || emboss == null || crol == null) {
			throw new TorravioException("IBK001","VALORES NO ENVIADOS",new Object[0]);
		}

		// Emboss was upper-cased above, so the duplicate check and the stored value use the same
		// case; duplicates are checked per company and person only.
		if (existOfficeUser(compania, cpersona, emboss)) {
			throw new TorravioException("IBK002","USUARIO {0} YA EXISTE",new Object[] { emboss });
		}
		
		// Example: prefix P, person 1234 and two existing rows give P followed by 0000001234 and
		// 03.
		String virtualCardnumber = getVirtualCardNumber(compania,cpersona);
		TcardidKey cardidKey = new TcardidKey(compania,virtualCardnumber);
		Tcardid cardid = new Tcardid(cardidKey, detail.getSubsystem(),SERVICE, virtualCardnumber);
		Helper.save(cardid);

		TpersoncardidKey personcardidKey = new TpersoncardidKey(cpersona,compania, virtualCardnumber);
		Tpersoncardid personcardid = new Tpersoncardid(personcardidKey);
		Helper.save(personcardid);

		createOfficeUser(compania, cpersona, virtualCardnumber, emboss, crol, password);
		
		TuseribankingKey useribankingKey = new TuseribankingKey(cpersona,compania,virtualCardnumber, ApplicationDates.getDefaultExpiryTimestamp());
		Tuseribanking useribanking = new Tuseribanking(useribankingKey,ApplicationDates.getInstance().getDataBaseTimestamp());
		useribanking.setEmboss(emboss);
		// The same slice of the card number that createOfficeUser used as the user id, which links
		// this row to that Tuser.
		useribanking.setCusuario(virtualCardnumber.substring(4, 16));
		useribanking.setNombre(nombreusuario);
		
		Helper.save(useribanking);
		
		return detail;
	}

	private String getVirtualCardNumber(Integer compania, Integer cpersona) throws Exception {
		PropertiesHandler properties = new PropertiesHandler("security");
		String virtualPrefix = properties.getStringValue("virtualPrefix");

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_COUNTOFFICEUSER);
		utilHB.setInteger("cpersona_compania", compania);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Long number = (Long) utilHB.getObject();
		
		String personCode = String.valueOf(cpersona);
		String sequenceCard = personCode;
		// Left-pads the person code to ten digits; longer codes are kept whole.
		for (int i = personCode.length(); i < 10; i++) {
			sequenceCard = "0" + sequenceCard;
		}
		// secuencial de dos digitos
		if (number >= 10) {
			sequenceCard += number;
		} else {
			sequenceCard += "0" + number;
		}
		// The user id later taken as substring(4, 16) equals the padded person code plus sequence
		// only when virtualPrefix is four characters long.
		return virtualPrefix + sequenceCard;
	}

	private boolean existOfficeUser(Integer compania, Integer cpersona, String emboss) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_OFFICEUSER);
		utilHB.setInteger("cpersona_compania", compania);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("emboss", emboss);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// A non-null row means the emboss is already taken for this company and person.
		Tuseribanking useribanking = (Tuseribanking) utilHB.getObject();
		return useribanking != null;
	}

	public void createOfficeUser(Integer compania, Integer cpersona, String tarjeta, String emboss, Integer crol,String password) throws Exception {
		TpersonKey personKey = new TpersonKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		Tperson person = Helper.getSession().get(Tperson.class,personKey);

		// The person is checked before any user row is written, since the membership takes its
		// branch and office from this record.
		if (person == null || person.getNombrelegal() == null
				|| person.getIdentificacion() == null) {
			throw new TorravioException("SEC027","DATOS DE LA PERSONA NO DEFINIDOS",new Object[0]);
		}

		// The card number needs at least 16 characters here.
		String cusuario = tarjeta.substring(4, 16); // 12 caracteres a partir de la posicion 4
		String alias = emboss;
		// The alias keeps at most 18 characters of the emboss.
		if (emboss.length() > 18) {
			alias = emboss.substring(0, 18);
		}

		TuserKey userKey = new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		Tuser user = new Tuser(userKey, ApplicationDates.getInstance()
				.getDataBaseTimestamp(), "CLI", alias, "ACT", "ES");
		user.setCpersona(cpersona);
		user.setEsoficial("0");
		user.setEscajero("0");
		user.setNumerodiasvigencia(200);
		user.setPermitecambio("1");
		user.setAceptado("0");
		user.setEsboveda("0");
		Helper.save(user);

		Decrypt decrypt = new Decrypt();
		TpassworduserKey passworduserKey = new TpassworduserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		// The password row stores the result of Decrypt.encrypt rather than the value from the
		// Detail.
		Tpassworduser passworduser = new Tpassworduser(passworduserKey,
				ApplicationDates.getInstance().getDataBaseTimestamp(),
				decrypt.encrypt(password));
		Helper.save(passworduser);

		// One user code is shared by the company id row and the membership row.
		Integer usercode = getUserCode();
		TusercompanyidKey usercompanyidKey = new TusercompanyidKey(compania,
				cusuario);
		Tusercompanyid usercompanyid = new Tusercompanyid(usercompanyidKey,
				usercode);
		Helper.save(usercompanyid);

		TusercompanyKey usercompanyKey = new TusercompanyKey(compania,
				cusuario, ApplicationDates.getDefaultExpiryTimestamp());
		Tusercompany usercompany = new Tusercompany(usercompanyKey,ApplicationDates.getInstance().getDataBaseTimestamp(), 10,usercode);
		// Branch and office are copied from the person's csucursal_ingreso and coficina_ingreso
		// values.
		usercompany.setCsucursal(person.getCsucursal_ingreso());
		usercompany.setCoficina(person.getCoficina_ingreso());
		usercompany.setCrol(crol);
		Helper.save(usercompany);

	}

	private Integer getUserCode() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_USERCODE);
		return (Integer) utilHB.getObject();
	}
	
	@SuppressWarnings("unchecked")
	private List<Tibankingroltransaction> listRolTransactionByUser(
			Integer cpersona_compania, Integer cpersona, Integer crol,
			String cusuario) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROLTRANSACTION);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setInteger("crol", crol);
		utilHB.setString("cusuario", cusuario);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		return utilHB.getList();
	}

	/**
	 * Neither mode is reversed; the detail is returned unchanged.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
