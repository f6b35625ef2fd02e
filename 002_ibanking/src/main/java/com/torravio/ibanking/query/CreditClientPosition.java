/*
 * Lists a client's current credit operations. It reads the CPERSONA field, runs one native query
 * for the matching accounts, and appends one Record per account to the Detail table with alias
 * CREDITOS. execute calls getClientInfo before process because process binds the client field that
 * getClientInfo sets. Queries run on the session from Helper.getAuxiliarSession, which execute
 * closes before rethrowing any failure.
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
 * 
 * Consulta para obtener las operaciones vigentes en Creditos de un socio
 *
 */
public class CreditClientPosition extends QueryCommand 
{	
	/**
	 * Integer form of the CPERSONA field, set by getClientInfo and bound to :client in process; it
	 * keeps the previous call's value until the next call overwrites it.
	 */
	private Integer  client;
		
	/**
	 * Selects the client's accounts in subsystem '06' whose status code is '003', '004' or '005',
	 * ordered by fvencimiento. The column order is the index order that processByAccount reads.
	 * plazo is the stored plazo when cfrecuencia_capital is '0'; otherwise it is
	 * numerocuotascapital times that frequency's numerodias, so 12 and 30 give 360. saldocapital
	 * sums capital over the account's vsaldoscolocaciones rows with no fhasta filter.
	 */
	private static final String SQL_ACCOUNTS = "select a.descripcionproducto,\n"+
											   "       a.cmoneda,\n"+	
											   "       a.ccuenta,\n"+									 	
											   "       (select montoprestamo\n"+
											   "          from tcuentacolocaciones\n"+
											   "         where ccuenta = a.ccuenta\n"+
											   "           and fhasta = :fhasta) monto,\n"+
											   "       (select tasa\n"+
											   "          from tcuentacolocaciones\n"+
											   "         where ccuenta = a.ccuenta\n"+
											   "           and fhasta = :fhasta) tasa,\n"+
											   "       (select decode(cfrecuencia_capital,'0',plazo,\n"+
											   "                   numerocuotascapital*(select numerodias from tfrecuenciasid b \n"+
											   "                                        where cfrecuencia_capital = b.cfrecuencia)) from tcuentacolocaciones \n"+
											   "    where ccuenta = a.ccuenta and \n"+
											   "  fhasta = :fhasta) plazo, \n"+
											   "       (select numerocuotascapital\n"+
											   "         from tcuentacolocaciones\n"+
											   "         where ccuenta = a.ccuenta\n"+
											   "           and fhasta = :fhasta) numerocuotas,\n"+
											   "       (select fvencimiento\n"+
											   "          from tcuentacolocaciones\n"+
											   "         where ccuenta = a.ccuenta\n"+
											   "           and fhasta = :fhasta) fvencimiento,\n"+
											   "       (select descripcion\n"+
											   "          from testatuscuenta\n"+
											   "         where cestatuscuenta = a.cestatuscuenta\n"+
											   "           and csubsistema = a.csubsistema\n"+
											   "           and cidioma =:idm\n"+
											   "           and fhasta = :fhasta) estatuscuenta, (select sum(x.capital) from vsaldoscolocaciones x where a.ccuenta=x.ccuenta) saldocapital,\n"+
											   "       (select fdesembolso\n"+
											   "          from tcuentacolocaciones\n"+
											   "         where ccuenta = a.ccuenta\n"+
											   "           and fhasta = :fhasta) fdesembolso \n"+
											   "  from vcuentaspersona a\n"+
											   " where a.csubsistema = '06'\n"+
											   "   and a.cpersona =:client and a.CESTATUSCUENTA in ('003','004','005') order by fvencimiento";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {	
			
			this.getClientInfo(pDetail);			
			this.process(pDetail);												
			return pDetail;
		}
		catch(Exception e) {
			Helper.getAuxiliarSession().close();
			throw e;
		}
		
	}

	private void getClientInfo(Detail pDetail) throws Exception {
		
		Field fclient = pDetail.findFieldByName("CPERSONA");
		// convertObject turns the field value into an Integer so it can be bound with setInteger.
		client = BeanManager.convertObject(fclient.getValue(), Integer.class);
		
	}

	private void process(Detail pDetail) throws Exception
	{

		SQLQuery sql=Helper.getAuxiliarSession().createSQLQuery(CreditClientPosition.SQL_ACCOUNTS);
		
		sql.setInteger("client",client);
		// The Detail's language picks which testatuscuenta description comes back as
		// estatuscuenta.
		sql.setString("idm",pDetail.getLanguage());
		sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());		
		
		List<Object[]> list=sql.list();
		// The table is looked up here, not created; rows are appended to whatever CREDITOS already
		// holds, and an empty result adds no records.
		Table table=pDetail.findTableByAlias("CREDITOS");
		
		for(Object objects[]:list)
		{
			this.processByAccount(table,objects);
		}
		

	}

	private void processByAccount(Table table, Object[] pObjects) throws Exception {		
		 // Builds one record from a row, mapping query columns 0 to 10 onto fields in the same
		 // order; the amount, rate and balance become BigDecimal and the rest mostly strings.
		 Record record=new Record();
		 Field fdescription=new Field("DESCRIPCION",BeanManager.convertObject(pObjects[0],String.class));
		 record.addField(fdescription);
		 Field fmoneda=new Field("MONEDA",BeanManager.convertObject(pObjects[1],String.class));
		 record.addField(fmoneda);
		 Field fcuenta=new Field("CUENTA",BeanManager.convertObject(pObjects[2],String.class));
		 record.addField(fcuenta);
		 Field fmonto=new Field("MONTO",BeanManager.convertObject(pObjects[3],BigDecimal.class));
		 record.addField(fmonto);
		 Field ftasa=new Field("TASA",BeanManager.convertObject(pObjects[4],BigDecimal.class));
		 record.addField(ftasa);
		 // PLAZO and NUMEROCUOTAS are stored as strings even though the query returns numbers.
		 Field fplazo=new Field("PLAZO",BeanManager.convertObject(pObjects[5],String.class));
		 record.addField(fplazo);
		 Field fc=new Field("NUMEROCUOTAS",BeanManager.convertObject(pObjects[6],String.class));
		 record.addField(fc);
		 
		 Date aDate=BeanManager.convertObject(pObjects[7],Date.class);
		 // Renders a two-digit day, a short month name in the JVM's default locale, and a
		 // four-digit year.
		 SimpleDateFormat sd=new SimpleDateFormat("dd-MMM-yyyy");
		 Field fvencimiento=new Field("FVENCIMIENTO",sd.format(aDate));
		 record.addField(fvencimiento);
		 
		 Field fstatus=new Field("ESTATUS",BeanManager.convertObject(pObjects[8],String.class));
		 record.addField(fstatus);
		 Field fsaldo=new Field("SALDOCAPITAL",BeanManager.convertObject(pObjects[9],BigDecimal.class));
		 record.addField(fsaldo);
		  // Index 10 is fdesembolso, published as FCONCESION in the same format as FVENCIMIENTO.
		  Date dateC=BeanManager.convertObject(pObjects[10],Date.class);
		 
		 Field fconcesion=new Field("FCONCESION",sd.format(dateC));
		 record.addField(fconcesion);
		 table.addRecord(record);
		
	}
}
