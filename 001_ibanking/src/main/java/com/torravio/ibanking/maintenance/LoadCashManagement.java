/*
 * Loads a fixed-width batch file for one user into TCASHMANAGEMENTDETAIL, then updates the batch
 * header in TCASHMANAGEMENT with a status and the summed amount. Callers fill cusuario, persona,
 * lote, referencia and detail through the setters before run, which reads the file, updates the
 * header and then sleeps ten seconds. Each line is inserted in its own transaction.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class LoadCashManagement implements  Runnable{

	String cusuario;
	String persona;
	int lote;
	String referencia;

	Detail detail = null;
	/**
	 * Running sum of inserted amounts, starting at scale 6 and written to the header's TOTAL
	 * column.
	 */
	BigDecimal total = new BigDecimal( "0.000000" );
	/**
	 * Stays CARGADO unless a line insert or the file read fails.
	 */
	String estado = "CARGADO";
	private static final String SQL_INSERT_DETAIL = " INSERT INTO TCASHMANAGEMENTDETAIL VALUES(:cpersona, :cusuario, :numerolote, :referencia,"
			+ " :cuenta, :identificacion, :nombrereferencia, :monto, :estado, :detalle)";

	private static final String SQL_UPDATE_ESTADO	= " UPDATE TCASHMANAGEMENT SET ESTADO =:estado, TOTAL=:total  WHERE CUSUARIO =:cusuario "
			+ "AND CPERSONA=:cpersona  AND NUMEROLOTE=:lote AND REFERENCIA=:referencia ";
	
	@Override
	public void run() {

		try {

			readFile(cusuario,persona,lote,referencia);

			updateEstado(detail,estado);

			Thread.sleep(10000);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void readFile(String cusuario, String persona, int lote,String referencia) {
		PropertiesHandler properties=null;
		String ruta= null;
		File archivo = null;
		FileReader fr = null;
		BufferedReader br = null;

		try {

			properties= new PropertiesHandler("ibanking");

			ruta= properties.getValue("upload.path");

			// The path is upload.path plus the user code and ".txt", so upload.path needs its own
			// trailing separator.
			archivo= new File(ruta + cusuario + ".txt");
			fr = new FileReader(archivo);
			br = new BufferedReader(fr);

			String linea; 
			while((linea=br.readLine())!=null) {

				// Registros de ancho fijo: identificación, nombre, cuenta, enteros y decimales del monto
				if(linea.length()>=80) {

					String identificacion = linea.substring(0, 11).trim();

					identificacion = valDocumento(identificacion);

					String nombre = linea.substring(11, 61).trim();

					String cuenta = linea.substring(61, 73).trim();

					StringBuilder monto = new StringBuilder(valMonto(linea.substring(73, 78).trim()));
					// For example "00150" and "25" give "150.25", bound as text and added to
					// total.
					monto.append('.').append(linea.substring(78));

					Session session = HbSession.getInstance().getSession();	
					try {
						session.beginTransaction();

						SQLQuery sql = session.createSQLQuery(SQL_INSERT_DETAIL);

						sql.setString("cpersona", persona);
						sql.setString("cusuario", cusuario);
						sql.setInteger("numerolote",lote);
						sql.setString("referencia", referencia);
						sql.setString("identificacion", identificacion);
						sql.setString("nombrereferencia", nombre);
						sql.setString("cuenta", cuenta);
						sql.setString("monto", monto.toString());
						sql.setString("estado", "CARGADO");
						sql.setString("detalle", "OK");

						sql.executeUpdate();

						total = total.add( new BigDecimal(monto.toString()) );

						session.getTransaction().commit();

					} catch (Exception ex) {
						ex.printStackTrace();
						// Only this line is rolled back; estado becomes ERROR and the loop goes on
						// with the next line.
						session.getTransaction().rollback();
						estado = "ERROR";
					}


				}


			}



		}catch (Exception e) {
			// Failures outside the per-line try, such as a missing file or a blank amount field
			// making valMonto throw, end the read here.
			e.printStackTrace();	
			estado = "ERROR";
		}
		finally {
		   try{                    
		      if( null != fr ){   
			 fr.close();     
		      }                  
		   }catch (Exception e2){ 
			   e2.printStackTrace();
		   }
		}
	}

	private String valDocumento(String identificacion) {

		String cerosIzq = "";

		// Identifications longer than eight characters lose a leading "000": "00012345678" becomes
		// "12345678".
		if( identificacion.length() > 8 )
		{ 

		cerosIzq = identificacion.substring( 0,3 );

		if( cerosIzq.compareTo( "000" ) == 0 )
		{
			identificacion = identificacion.substring( 3 );
		}
		}
		return identificacion;
	}

	private String valMonto(String monto) {

		// Quita los ceros a la izquierda; si solo hay ceros queda "0"
		for( int i = 0; i<monto.length(); i++ )
		{
			if( monto.charAt( i ) != '0' )
			{
				monto = monto.substring( i );
				break;
			}

		}
		// If every digit is zero the loop never trims, so "00000" reaches here and becomes "0".
		if( monto.charAt( 0 ) == '0' )
		{
			monto = "0";
		}
		
		return monto;
	}

	private void updateEstado(Detail detail, String estado) {
		try {

			Session session = HbSession.getInstance().getSession();
			session.beginTransaction();


			SQLQuery sql = session.createSQLQuery(SQL_UPDATE_ESTADO);

			// The header is matched by CPERSONA, NUMEROLOTE, REFERENCIA and the user from detail,
			// not the setter fields, so both must describe the same batch.
			Field f_persona = detail.findFieldByNameCreate("CPERSONA");

			String str_cpersona = f_persona.getValue().toString();

			int int_cpersona = BeanManager.convertObject( str_cpersona, Integer.class );

			String str_cusuario = detail.getUser();

			Field f_lote = detail.findFieldByNameCreate("NUMEROLOTE");

			String str_lote = f_lote.getValue().toString();

			int int_lote = BeanManager.convertObject( str_lote, Integer.class );
			
			Field f_referencia = detail.findFieldByNameCreate("REFERENCIA");
			
			String str_referencia = f_referencia.getValue().toString();
			
			sql.setString("cusuario", str_cusuario);
			sql.setInteger("cpersona",int_cpersona);
			sql.setInteger("lote", int_lote);
			sql.setString("referencia", str_referencia);
			sql.setString("estado", estado);
			sql.setBigDecimal("total", total);
			
			sql.executeUpdate();
			session.getTransaction().commit();


		}catch (Exception e) {
			// A failed header update is only printed; run still sleeps and reports nothing.
			e.printStackTrace();
		}
	}

	public String getCusuario() {
		return cusuario;
	}

	public void setCusuario(String cusuario) {
		this.cusuario = cusuario;
	}

	public String getPersona() {
		return persona;
	}

	public void setPersona(String persona) {
		this.persona = persona;
	}

	public int getLote() {
		return lote;
	}

	public void setLote(int lote) {
		this.lote = lote;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}
}
