/*
 * Lists a client's accounts of subsystem '05' with status '002' into the INVERSIONES table,
 * ordered by due date. execute first calls getClientInfo, which stores CPERSONA in the client
 * field, and then process, which reads that field. So the two calls must stay in this order.
 * process runs one native query on the auxiliary session, and processByAccount maps each row to a
 * Record. processByAccount works out collected interest and taxes as total minus pending. When a
 * next payment date exists, it also runs a second query per row through getNextAmountToPay. On any
 * exception the auxiliary session is closed and the exception is rethrown.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Consulta de las inversiones de un cliente
 */
public class InvestmentClientPosition extends QueryCommand {

	/**
	 * Client number, overwritten on every execute call and bound as :client in process.
	 */
	private Integer client;

	/**
	 * Returns 15 columns in a fixed order that processByAccount reads by index. Amount, rate, term
	 * and due date each come from a separate tcuentaplazo subquery filtered by :fhasta. The status
	 * description is taken in the language bound to :idm. Pending interest and taxes are sums over
	 * the pending-payments view. The next payment date is the earliest pending due date, and any
	 * of these subqueries yields null when no row matches.
	 */
	private static final String SQL_ACCOUNTS = "select a.descripcionproducto,\n"
			+ "       a.cmoneda,\n"
			+ "       a.ccuenta,\n"
			+ "       (select monto\n"
			+ "          from tcuentaplazo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and fhasta = :fhasta) monto,\n"
			+ "       (select tasa\n"
			+ "          from tcuentaplazo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and fhasta = :fhasta) tasa,\n"
			+ "       (select plazo\n"
			+ "          from tcuentaplazo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and fhasta = :fhasta) plazo,\n"
			+ "       (select fvencimiento\n"
			+ "          from tcuentaplazo\n"
			+ "         where ccuenta = a.ccuenta\n"
			+ "           and fhasta = :fhasta) fvencimiento,\n"
			+ "       (select descripcion\n"
			+ "          from testatuscuenta\n"
			+ "         where cestatuscuenta = a.cestatuscuenta\n"
			+ "           and csubsistema = a.csubsistema\n"
			+ "           and cidioma =:idm\n"
			+ "           and fhasta = :fhasta) estatuscuenta,  a.FAPERTURA, "
			+ "\n       (select v.INTEREESNETO from VTOTALPAGOSPLAZOFIJO v where v.CCUENTA=a.CCUENTA) interestotal, "
			+ "\n       (select sum(w.INTEREESNETO) from VPAGOSPLAZOFIJOPENDIENTES w where w.CCUENTA = a.CCUENTA ) interespendiente, "
			+ "\n       (select min(z.FVENCIMIENTO) from VPAGOSPLAZOFIJOPENDIENTES z where z.CCUENTA = a.CCUENTA ) fechaproximopago, "
			+ "\n       (select y.IMPUESTOS from VTOTALPAGOSPLAZOFIJO y where y.CCUENTA=a.CCUENTA) totalimpuestos, "
			+ "\n       (select sum(r.IMPUESTOS) from VPAGOSPLAZOFIJOPENDIENTES r where r.CCUENTA = a.CCUENTA ) totalimpuestospendientes,\n"
			+ "       (SELECT TP.NOMBRELEGAL FROM TCUENTA TCC,TUSUARIOS TU,TPERSONA TP \n"
			+ "          WHERE TCC.CCUENTA=a.CCUENTA \n"
			+ "           AND TCC.FHASTA=:fhasta \n"
			+ "           AND TU.FHASTA=:fhasta \n"
			+ "           AND TP.FHASTA=:fhasta \n"
			+ "           AND TCC.CUSUARIO_OFICIALCUENTA=TU.CUSUARIO \n"
			+ "           AND TU.CPERSONA=TP.CPERSONA) OFICIALCUENTA  \n"
			+ "  from vcuentaspersona a\n"
			+ " where a.csubsistema = '05'\n"
			+ "   and a.cpersona =:client and a.CESTATUSCUENTA='002' order by fvencimiento";

	/**
	 * Net interest of the pending payment due on the given date for one account.
	 */
	private static final String SQL_NEXTPAY = "select f.INTEREESNETO  from VPAGOSPLAZOFIJOPENDIENTES f where f.CCUENTA=:acc and f.FVENCIMIENTO = :fven";

	/**
	 * 
	 * Este metodo hace la consulta de las inversiones del cliente
	 *  
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
			this.getClientInfo(pDetail);
			this.process(pDetail);
			return pDetail;
		} catch (Exception e) {
			Helper.getAuxiliarSession().close();
			throw e;
		}
	}

	private void getClientInfo(Detail pDetail) throws Exception {
		Field fclient = pDetail.findFieldByName("CPERSONA");
		// BeanManager converts the CPERSONA value to an Integer before it is bound.
		this.client = BeanManager.convertObject(fclient.getValue(), Integer.class);
	}

	private void process(Detail pDetail) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_ACCOUNTS);
		sql.setString("idm", pDetail.getLanguage());
		sql.setInteger("client", this.client);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		@SuppressWarnings("unchecked")
		List<Object[]> list = sql.list();
		Table table = pDetail.findTableByAlias("INVERSIONES");
		for (Object[] objects : list) {
			this.processByAccount(table, objects);
		}
	}

	/**
	 * Used only when a next payment date exists. uniqueResult gives null when no row matches and
	 * throws when more than one matches. The result is cast straight to BigDecimal.
	 */
	private BigDecimal getNextAmountToPay(String account, Date expirationDate) throws Exception {
		SQLQuery sql = Helper.getAuxiliarSession().createSQLQuery(SQL_NEXTPAY);
		sql.setString("acc", account);
		// setDate binds the date alone, with no time part, against FVENCIMIENTO.
		sql.setDate("fven", expirationDate);
		return (BigDecimal) sql.uniqueResult();
	}

	private void processByAccount(Table table, Object[] pObjects) throws Exception {
		Record record = new Record();
		//nombre del producto
		Field fdescription = new Field("DESCRIPCION", BeanManager.convertObject(pObjects[0], String.class));
		record.addField(fdescription);
		//moneda
		Field fmoneda = new Field("MONEDA", BeanManager.convertObject(pObjects[1], String.class));
		record.addField(fmoneda);
		//cuenta
		String account = BeanManager.convertObject(pObjects[2], String.class);
		Field fcuenta = new Field("CUENTA", account);
		record.addField(fcuenta);
		//monto total
		Field fmonto = new Field("MONTO", BeanManager.convertObject(pObjects[3], BigDecimal.class));
		record.addField(fmonto);
		//tasa total
		Field ftasa = new Field("TASA", BeanManager.convertObject(pObjects[4], BigDecimal.class));
		record.addField(ftasa);
		//plazo total
		Field fplazo = new Field("PLAZO", BeanManager.convertObject(pObjects[5], String.class));
		record.addField(fplazo);
		//fecha de vencimiento
		Date aDate = BeanManager.convertObject(pObjects[6], Date.class);
		// This one formatter is reused below for the opening date and the next payment date.
		SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy");
		Field fvencimiento = new Field("FVENCIMIENTO", sd.format(aDate));
		record.addField(fvencimiento);
		//Estatus
		Field fstatus = new Field("ESTATUS", BeanManager.convertObject(pObjects[7], String.class));
		record.addField(fstatus);

		// Fecha de apertura
		Field fope = new Field("FAPERTURA", sd.format(BeanManager.convertObject(pObjects[8], Date.class)));
		// The opening date is formatted without a null check, so column 8 must be present.
		record.addField(fope);
		// Interes total ganado, a esa fecha
		BigDecimal totalInterest = pObjects[9] != null ? BeanManager.convertObject(pObjects[9],
				BigDecimal.class) : BigDecimal.ZERO;
		// A null total becomes zero so that the subtraction below always has two operands.
		Field ftotalin = new Field("INTERESTOTAL", totalInterest);
		record.addField(ftotalin);
		// Interes pendiente por cobrar
		BigDecimal pendingInterest = pObjects[10] != null ? BeanManager.convertObject(pObjects[10],
				BigDecimal.class) : BigDecimal.ZERO;
		Field fpendin = new Field("INTERESPENDIENTE", pendingInterest);
		record.addField(fpendin);
		// Interes total cobrado, hasta la fecha
		Field f2 = new Field("INTERESCOBRADO", totalInterest.subtract(pendingInterest));
		// Collected interest is total minus pending; for example a total of 120.50 with 20.50
		// pending gives 100.00.
		record.addField(f2);
		// Fecha proximo cobro de interes
		Date expirationDate = BeanManager.convertObject(pObjects[11], Date.class);
		// expirationDate holds the same column 11 converted once. When that column is null, the
		// field gets a fixed literal in a year-month-day layout instead of the dd-MMM-yyyy format.
		Field f3 = new Field("FECHAPROXIMOPAGO", (pObjects[11] != null) ? sd.format(BeanManager.convertObject(
				pObjects[11], Date.class)) : "1900-01-01");
		record.addField(f3);

		// Valor proximo cobro de intereses
		Field f7 = new Field("VALORPROXIMOCOBRO", (expirationDate != null) ? getNextAmountToPay(account,
				expirationDate)
				: "0");
		// VALORPROXIMOCOBRO, built just above, holds the BigDecimal from the second query when a
		// date exists and otherwise the string "0". Its value type therefore depends on the case,
		// and a null from the query is stored as is.
		record.addField(f7);
		// Impuestos totales a esta fecha
		BigDecimal totalTaxes = pObjects[12] != null ? BeanManager.convertObject(pObjects[12],
				BigDecimal.class) : BigDecimal.ZERO;
		// Taxes follow the interest rule: null becomes zero, and collected equals total minus
		// pending, so a total of 30 with 12 pending gives 18.
		Field f4 = new Field("TOTALIMPUESTOS", totalTaxes);
		record.addField(f4);
		// Impuestos pendientes a esta fecha
		BigDecimal pendingTaxes = pObjects[13] != null ? BeanManager.convertObject(pObjects[13],
				BigDecimal.class) : BigDecimal.ZERO;
		Field f5 = new Field("IMPUESTOSPENDIENTES", pendingTaxes);
		record.addField(f5);
		// Impuestos cobrados a esta fecha
		Field f6 = new Field("IMPUESTOSCOBRADOS", totalTaxes.subtract(pendingTaxes));
		record.addField(f6);
		// Oficial de cuenta
		Field fof = new Field("OFICIALCUENTA", BeanManager.convertObject(pObjects[14], String.class));
		// Column 14 is the account officer's legal name from the last subquery.
		record.addField(fof);
		table.addRecord(record);
	}
}
