/*
 * Turns a request to run a transaction into a pending approval request, called a route, instead of
 * running it directly. executeNormal reads the account, amount and target-transaction fields from
 * the Detail. It checks that the user holds the applicant role, then takes the next route number
 * for the company and user. It saves three levels of rows: a route id, the route itself with the
 * serialized Detail as a CLOB, and one authorization row per authorizer found. It then hands the
 * Detail to OfficeOperationsQuery, while executeReverse leaves the Detail unchanged.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tibankingaccountinroute;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteKey;
import com.torravio.hb.persistence.safe.Tibankingaccountinrouteid;
import com.torravio.hb.persistence.safe.TibankingaccountinrouteidKey;
import com.torravio.hb.persistence.safe.Tibankingroltransaction;
import com.torravio.hb.persistence.safe.Tibankingrouteauthorize;
import com.torravio.hb.persistence.safe.TibankingrouteauthorizeKey;
import com.torravio.ibanking.helper.OfficeRoleType;
import com.torravio.ibanking.helper.RouteStatus;
import com.torravio.ibanking.query.OfficeOperationsQuery;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;

public class OfficeSolicitude extends MaintenanceCommand {

	private static final Logger LOG = TorravioLogger.getLogger();

	/**
	 * Fixed subsystem code written to csubsistema on the route and authorization rows; the
	 * requested transaction's own subsystem goes to csubsistema_transaccion instead.
	 */
	private static final String HB_SUBSYSTEM = "18";

	/**
	 * COALESCE sits inside MAX, so when the user has no routes for the company MAX yields null and
	 * null+1 stays null, which getRouteNumber maps to 1; with existing route numbers 1, 2 and 5
	 * the result is 6.
	 */
	private static final String HQL_ROUTENUMBER = "SELECT MAX(COALESCE(o.pk.numeroruta,0))+1 FROM com.torravio.hb.persistence.safe.Tibankingaccountinrouteid o "
			+ "WHERE o.pk.cpersona_compania = :cpersona_compania "
			+ "AND o.pk.cusuario = :cusuario ";

	/**
	 * Rol de Transaccion del usuario solicitante
	 */
	private static final String HQL_ROLTRANSATION = "SELECT o FROM com.torravio.hb.persistence.safe.Tibankingroltransaction o "
			+ "WHERE o.pk.crol = :crol "
			+ "AND o.pk.cpersona_compania = :cpersona_compania "
			+ "AND o.pk.csubsistema = :csubsistema "
			+ "AND o.pk.ctransaccion = :ctransaccion "
			+ "AND o.pk.versiontransaccion = :versiontransaccion "
			+ "AND o.pk.cusuario = :cusuario "
			+ "AND o.pk.cpersona = :cpersona "
			+ "AND o.pk.ccuenta = :ccuenta "
			+ "AND o.pk.fhasta = :fhasta ";

	/**
	 * Rol de Transaccion de los usuarios que pueden autorizar la solicitud
	 */
	private static final String HQL_USERROLTRANSATION = "SELECT o FROM  com.torravio.hb.persistence.safe.Tibankingroltransaction o,  com.torravio.hb.persistence.safe.Tuser a "
			+ "WHERE o.pk.cusuario = a.pk.cusuario "
			+ "AND o.pk.crol = :crol "
			+ "AND o.pk.cpersona_compania = :cpersona_compania "
			+ "AND o.pk.csubsistema = :csubsistema "
			+ "AND o.pk.ctransaccion = :ctransaccion "
			+ "AND o.pk.versiontransaccion = :versiontransaccion "
			+ "AND o.pk.cpersona = :cpersona "
			+ "AND o.pk.ccuenta = :ccuenta "
			+ "AND o.pk.fhasta = :fhasta "
			+ "AND a.pk.fhasta = :fhasta "
			+ "AND a.cestatususuario in ('ACT', 'BLQ') ";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String cusuario, numeromensaje, ccuenta, moneda, detalle;
		String csubsistema, ctransaccion, versiontransaccion;
		String subsystem, transaction, version;
		Integer cpersona_compania, cpersona;
		BigDecimal monto;

		Boolean solicitude;

		cusuario = detail.getUser();
		numeromensaje = detail.getMessageid();
		cpersona_compania = detail.getCompany();
		cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA")
				.getValue(), Integer.class);
		ccuenta = (String) detail.findFieldByNameCreate("CCUENTA").getValue();
		moneda = (String) detail.findFieldByNameCreate("MONEDA").getValue();
		monto = BeanManager.convertObject(detail.findFieldByNameCreate("MONTO")
				.getValue(), BigDecimal.class);
		solicitude = BeanManager.convertObject(detail.findFieldByNameCreate(
				"_SOLICITUDE_").getValue(), Boolean.class);
		detalle = (String) detail.findFieldByNameCreate("_DETALLE_").getValue();
		/**
		 * Verifica si el el cliente debe presentar o no una solicitud
		 */
		if (solicitude != null && !solicitude) {
			// Only an explicit false skips the request; a null value takes the else branch and a
			// route is created.
			return detail;
		} else {
			/**
			 * Valores del subsistema del menu
			 */
			subsystem = detail.getSubsystem();
			// These header values name the transaction being requested; they drive the role checks
			// and are stored on the route before being swapped with the
			// CSUBSISTEMA/CTRANSACCION/VERSIONTRANSACCION fields below.
			transaction = detail.getTransaction();
			version = detail.getVersion();
			/**
			 * Valores del subsistema de la transaccion a realizar*
			 */
			csubsistema = (String) detail.findFieldByNameCreate("CSUBSISTEMA").getValue();
			ctransaccion = (String) detail.findFieldByNameCreate("CTRANSACCION").getValue();
			versiontransaccion = (String) detail.findFieldByNameCreate("VERSIONTRANSACCION")
					.getValue();

			/**
			 * Verifica si el usuario puede o no realizar la transaccion
			 */
			if (!isUserRolTransaction(cpersona_compania, subsystem, transaction, version,
					cusuario, cpersona, ccuenta)) {
				// The role check matches company, header transaction, user, person and account
				// against an applicant-role row whose fhasta is the default expiry timestamp.
				throw new TorravioException("IBK004", "USUARIO NO PERMITIDO PARA REALIZAR LA OPERACION");
			}
			/**
			 * Obtiene el nuevo número de ruta
			 */
			Integer routenumber = getRouteNumber(cpersona_compania, cusuario);
			/**
			 * Primer Nivel creación de id para propiedades para poder acceder a los datos del órden
			 * mediante parametros clave
			 */
			TibankingaccountinrouteidKey ibankingaccountinrouteidKey = new TibankingaccountinrouteidKey(
					cpersona_compania, cusuario, routenumber);
			// The id row for this company, user and route number is saved before the route row,
			// which uses the same number in its key.
			Tibankingaccountinrouteid ibankingaccountinrouteid = new Tibankingaccountinrouteid(
					ibankingaccountinrouteidKey);
			Helper.save(ibankingaccountinrouteid);

			/**
			 * Segundo nivel creación de la orden de movimiento
			 */
			TibankingaccountinrouteKey ibankingaccountinrouteKey = new TibankingaccountinrouteKey(
					cusuario, routenumber, cpersona_compania, ApplicationDates
							.getDefaultExpiryTimestamp());
			// The route key carries the default expiry timestamp as its fhasta, the same value the
			// role queries use to select current rows.
			Tibankingaccountinroute ibankingaccountinroute = new Tibankingaccountinroute();
			ibankingaccountinroute.setPk(ibankingaccountinrouteKey);
			ibankingaccountinroute.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
			
			ibankingaccountinroute.setCsubsistema(HB_SUBSYSTEM);
			ibankingaccountinroute.setCestatussolicitud(RouteStatus.SOLICITADA.getStatus());
			ibankingaccountinroute.setCsubsistema_transaccion(subsystem);
			ibankingaccountinroute.setCtransaccion(transaction);
			ibankingaccountinroute.setVersiontransaccion(version);
			ibankingaccountinroute.setCpersona(cpersona);
			// The document number is the route number as text, e.g. route 6 gives "6".
			ibankingaccountinroute.setNumerodocumento(String.valueOf(routenumber));
			ibankingaccountinroute.setNumeromensaje(numeromensaje);
			ibankingaccountinroute.setCcuenta(ccuenta);
			ibankingaccountinroute.setCmoneda(moneda);
			ibankingaccountinroute.setMonto(monto);
			ibankingaccountinroute.setDescripcionadicional(detalle);

			// Header and fields are swapped: with header X/T1/01 and fields Y/T2/01, the header
			// becomes Y/T2/01 and the fields become X/T1/01. This must happen before toXml so the
			// stored CLOB holds the swapped values and NUMERORUTA.
			detail.setSubsystem(csubsistema);
			detail.setTransaction(ctransaccion);
			detail.setVersion(versiontransaccion);
			detail.findFieldByNameCreate("NUMERORUTA").setValue(routenumber);
			detail.findFieldByNameCreate("CSUBSISTEMA").setValue(subsystem);
			detail.findFieldByNameCreate("CTRANSACCION").setValue(transaction);
			detail.findFieldByNameCreate("VERSIONTRANSACCION").setValue(version);

			// The CLOB is built through the current Helper session's LobCreator from the Detail's
			// XML at this moment, so later changes such as DETALLE are not part of it.
			Clob clob = Hibernate.getLobCreator(Helper.getSession()).createClob(detail.toXml());
			ibankingaccountinroute.setDatos(clob);
			Helper.save(ibankingaccountinroute);

			// Obtiene los Usuarios que deben autorizar la solicitud
			List<Tibankingroltransaction> listIbankingroltransaction = getUsersByRolTransaction(
					cpersona_compania, subsystem, transaction, version, cpersona, ccuenta);

			// A null list comes from a failed authorizer query and an empty one from no match;
			// both end in IBK006, after the id and route rows have already been passed to
			// Helper.save.
			if (listIbankingroltransaction != null && !listIbankingroltransaction.isEmpty()) {
				/**
				 * Tercer Nivel creación de las autorizaciones
				 */
				int sautorizacion = 0;
				for (Tibankingroltransaction ibankingroltransaction : listIbankingroltransaction) {
					// Authorization sequence numbers run 1, 2, 3 and so on in the order the query
					// returns authorizers, and each one is part of the authorization row key.
					sautorizacion++;
					TibankingrouteauthorizeKey ibankingrouteauthorizeKey = new TibankingrouteauthorizeKey(
							cusuario, routenumber, cpersona_compania, sautorizacion,
							ApplicationDates.getDefaultExpiryTimestamp());
					Tibankingrouteauthorize ibankingrouteauthorize = new Tibankingrouteauthorize(
							ibankingrouteauthorizeKey, ApplicationDates.getInstance()
									.getDataBaseTimestamp(), ApplicationDates.getInstance()
									.getDataBaseDate(), cpersona);
					// Each authorization row is assigned to the user of the matching
					// authorizer-role row; the requester's user stays in the key.
					ibankingrouteauthorize.setCusuario_autorizacion(ibankingroltransaction.getPk()
							.getCusuario());
					ibankingrouteauthorize
							.setCestatussolicitud(RouteStatus.SOLICITADA.getStatus());
					ibankingrouteauthorize.setNumeromensaje(numeromensaje);
					ibankingrouteauthorize.setCcuenta(ccuenta);
					ibankingrouteauthorize.setCsubsistema(HB_SUBSYSTEM);

					Helper.save(ibankingrouteauthorize);
				}
				OfficeOperationsQuery officeOperationsQuery = new OfficeOperationsQuery();
				officeOperationsQuery.createOperationTable(detail);

				// DETALLE is set to the string "true" only after createOperationTable has run and
				// before execute receives the Detail.
				detail.findFieldByNameCreate("DETALLE").setValue("true");
				officeOperationsQuery.execute(detail);

			} else {
				throw new TorravioException("IBK006", "NO EXISTEN AUTORIZADORES ASIGANOS PARA LA TRANSACCION");
			}
		}
		return detail;
	}

	/**
	 * Obtiene el consecutivo de la siguiente orden o solicitud de movimiento
	 */
	private Integer getRouteNumber(Integer cpersona_compania, String cusuario) throws Exception {
		// The HQL returns a single value, cast to Integer, and a null result is mapped to 1 below.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROUTENUMBER);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("cusuario", cusuario);
		Integer number = (Integer) utilHB.getObject();
		if (number == null) {
			number = 1;
		}
		return number;
	}

	/**
	 * Verifica si un solicitante/applicant tiene o no el rol para solicitar el tipo de movimiento
	 * 
	 * @return true si el usuario puede solicitar, false no puede solicitar.
	 */
	private boolean isUserRolTransaction(Integer cpersona_compania, String csubsistema,
			String ctransaccion, String versiontransaccion, String cusuario, Integer cpersona,
			String ccuenta) throws Exception {
		Tibankingroltransaction ibankingroltransaction;

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROLTRANSATION);
		utilHB.setInteger("crol", OfficeRoleType.APPLICANT.getRol());
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);
		utilHB.setString("cusuario", cusuario);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		// Every key column plus the applicant role is bound, so any row found means the user may
		// request this transaction on this person and account.
		ibankingroltransaction = (Tibankingroltransaction) utilHB.getObject();

		// The fetched row is not used beyond this null test.
		return ibankingroltransaction != null;
	}

	/**
	 * Obtiene la lista de los usuarios que poseen el rol para autorizar una transaccion y que
	 * esatan registrados en el sistema
	 */
	@SuppressWarnings("unchecked")
	private List<Tibankingroltransaction> getUsersByRolTransaction(Integer cpersona_compania,
			String csubsistema, String ctransaccion, String versiontransaccion, Integer cpersona,
			String ccuenta) throws Exception {
		List<Tibankingroltransaction> listIbankingroltransaction = new ArrayList<Tibankingroltransaction>();
		// Only users whose Tuser row has the same fhasta and status ACT or BLQ are returned,
		// joined by user code to authorizer-role rows.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_USERROLTRANSATION);
		utilHB.setInteger("crol", OfficeRoleType.AUTHORIZER.getRol());
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Query errors are logged and turned into a null return instead of being thrown, so the
		// caller sees them as a missing-authorizers case.
		try {
			listIbankingroltransaction = utilHB.getList();
		} catch (Exception ex) {
			listIbankingroltransaction = null;
			LOG.error(ex.getMessage(), ex);
		}
		return listIbankingroltransaction;
	}

	@Override
	public Detail executeReverse(Detail detail) {
		// No reverse action is taken; rows saved by executeNormal are left as they are.
		return detail;
	}

}
