/*
 * Maintains per-account internet-banking transaction permissions for the users of a client
 * company, and fills the screen tables around them. The entry point, execute, first runs the
 * status query and resolves the user's role from the company-user table, writing it into CROL.
 * Only when ACCION is "MAN" does it replace the stored permissions: it deletes every permission
 * row for the user, role and account, then inserts one row per six-character code found in DATA.
 * It then reloads the account list, the user list, the role's transaction catalogue and the user's
 * granted transactions. Finally it fills TTABLAADICIONAL with either the accounts of a chosen user
 * or the users of a chosen account.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.dtoutils.ScrollToRecord;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.query.OfficeRolEstatusQuery;
import com.torravio.ibanking.query.OfficeTransactionRolListQuery;
import com.torravio.processor.query.QueryCommand;
import com.torravio.siaf.query.AccountsClientQuery;
import com.torravio.siaf.query.CloseSiafQuery;
import com.torravio.siaf.query.InitSiafQuery;

import java.util.ArrayList;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class RoleOfficeUser extends QueryCommand
{

    /**
     * Lists the company's internet-banking users with role and status, restricted to rows whose
     * FHASTA equals the default expiry date in all five joined tables. Status 'ELI' and role '4'
     * are filtered out. The five selected columns are mapped in order by getListUsers.
     */
    private String SQL_TUSUARIOSIBANKING = " SELECT TUI.CUSUARIO, TUI.EMBOSS, TCU.CROL, TR.DESCRIPCION, TEU.DESCRIPCION AS ESTADO " +
                                       " FROM TUSUARIOSIBANKING TUI " +
                                       " INNER JOIN  TCOMPANIAUSUARIOS TCU " +
                                       " ON (TUI.CUSUARIO=TCU.CUSUARIO AND TUI.CPERSONA_COMPANIA=TCU.CPERSONA_COMPANIA) " +
                                       " INNER JOIN  TROLES TR " +
                                       " ON (TCU.CROL=TR.CROL) " +
                                       " INNER JOIN TUSUARIOS TU " +
                                       " ON (TUI.CUSUARIO=TU.CUSUARIO) " +
                                       " INNER JOIN  TESTATUSUSUARIO TEU " +
                                        " ON (TU.CESTATUSUSUARIO=TEU.CESTATUSUSUARIO) " +
                                       " WHERE TUI.CPERSONA=:cpersona " +
                                       " AND TUI.CPERSONA_COMPANIA=:compania " +
                                       " AND TU.CESTATUSUSUARIO <> 'ELI' " +
                                       " AND TCU.CROL <> '4' " +
                                       " AND TUI.FHASTA =:fhasta " +
                                       " AND TCU.FHASTA =:fhasta " +
                                       " AND TR.FHASTA =:fhasta " +
                                       " AND TU.FHASTA =:fhasta " +
                                       " AND TEU.FHASTA =:fhasta ";



    /**
     * Returns each distinct account on which the user holds permissions. The account type label
     * and the currency symbol are derived from digits of the account number itself, so an account
     * whose digits match no branch gets a null label.
     */
    private String SQL_CUENTA_X_USUARIO =
            " SELECT distinct a.CCUENTA,  " +
            " case     " +
            "   when ( SUBSTR(a.CCUENTA,0,4) = '330' ) then 'CTS'     " +
            "   when ( SUBSTR(a.CCUENTA,0,4) BETWEEN 200 AND 299 and SUBSTR(a.CCUENTA,4,2)='01' ) then 'AHORROS SOLES'     " +
            "   when ( SUBSTR(a.CCUENTA,0,4) BETWEEN 200 AND 299 and SUBSTR(a.CCUENTA,4,2)='02') then 'AHORROS DOLARES'     " +
            "   when SUBSTR(a.CCUENTA,0,4) BETWEEN 100 AND 199 then 'CTA CORRIENTES' END NOMBRECUENTA,  " +
            " case when (SUBSTR(a.CCUENTA,4,2)='01') then 'S/.'  " +
            " when (SUBSTR(a.CCUENTA,4,2)='02') then 'USD' END MONEDA  " +
            " FROM TROLTRANSACCIONESIBANKING a WHERE     " +
            " a.CPERSONA_COMPANIA = :compania     " +
            " and a.CPERSONA = :persona     " +
            " and a.CUSUARIO = :usuario     " +
            " and a.FHASTA = :fhasta ";

    /**
     * Returns card number, role description and status description for every user who has at least
     * one current permission row on the given account. The subquery supplies the user set, and
     * both description tables are filtered by the request language.
     */
    private String SQL_USUARIO_X_CUENTA =
            " SELECT a.EMBOSS, c.DESCRIPCION, e.DESCRIPCION as ESTADO  " +
            " FROM  TUSUARIOSIBANKING a,  " +
            " TCOMPANIAUSUARIOS b,  " +
            " TROLES c,  TUSUARIOS d,  " +
            " TESTATUSUSUARIO e   WHERE      " +
            " a.CPERSONA_COMPANIA     =:compania     " +
            " and a.CPERSONA          =:persona     " +
            " and a.FHASTA            =:fhasta     " +
            " and a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA      " +
            " and a.CUSUARIO          = b.CUSUARIO      " +
            " and b.CROL              = c.CROL     " +
            " and c.CIDIOMA           =:idioma     " +
            " and c.FHASTA            =:fhasta     " +
            " and a.CUSUARIO          = d.CUSUARIO     " +
            " and d.FHASTA            =:fhasta     " +
            " and d.CESTATUSUSUARIO   = e.CESTATUSUSUARIO     " +
            " and e.CESTATUSUSUARIO   !='ELI'     " +
            " and e.CIDIOMA           =:idioma     " +
            " and e.FHASTA            =:fhasta     " +
            " and a.CUSUARIO          in " +
            " ( SELECT distinct CUSUARIO  FROM TROLTRANSACCIONESIBANKING a WHERE     " +
            " a.CPERSONA_COMPANIA =:compania     " +
            " and a.CPERSONA =:persona     " +
            " and a.CCUENTA =:ccuenta     " +
            " and a.FHASTA =:fhasta )";

    private static final String SQL_USUARIO_TRX =
            " SELECT a.CUSUARIO, a.CSUBSISTEMA, a.CTRANSACCION, a.VERSIONTRANSACCION  " +
            " FROM TROLTRANSACCIONESIBANKING a  " +
            " WHERE     a.CPERSONA_COMPANIA = :compania     " +
            " and a.CPERSONA = :persona     " +
            " and a.CUSUARIO = :usuario     " +
            " and a.CCUENTA = :ccuenta     " +
            " and a.FHASTA = :fhasta ";

    /**
     * Only the first row returned is used by getRolByUser.
     */
    private static final String SQL_ROL_USUARIO =" select CROL from TCOMPANIAUSUARIOS  where CUSUARIO = :usuario  and FHASTA = :fhasta  and CPERSONA_COMPANIA = :compania ";

    /**
     * Matches on user, role and account only, so it removes that user's rows for the account
     * regardless of company or person.
     */
    private static final String SQL_DELETE_PERMISOS = " delete from TROLTRANSACCIONESIBANKING " +
    			  	  	  " where cusuario = :usuario and crol = :rol and ccuenta = :ccuenta ";

    /**
     * The positional parameters set in insertarPermiso must follow this column order exactly.
     */
    private static final String SQL_INSERT_PERMISO = " insert into TROLTRANSACCIONESIBANKING " +
			" (CROL, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO, CPERSONA, CCUENTA, FHASTA, VERSIONCONTROL, FDESDE)" +
			" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    /**
     * Obtengo todas las cuentas por usuario enviado en CUSUARIO
     */
    public Detail getCuentasXUsuario(Detail detail) throws TorravioException, Exception
    {
    	// When CUSUARIO is null the query is built but never run, and TTABLAADICIONAL keeps its
    	// previous records.
    	SQLQuery sql=Helper.getSession().createSQLQuery(SQL_CUENTA_X_USUARIO);

    	int compania=detail.getCompany();
        String cperson=(String)detail.findFieldByNameCreate("CPERSONA").getValue();
        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();

        if(cusuario!=null){
	        // CPERSONA must hold a numeric string; Long.parseLong throws NumberFormatException
	        // otherwise, and a null CPERSONA fails here too.
	        sql.setLong("persona", Long.parseLong(cperson));
	        sql.setInteger("compania", compania);
	        sql.setString("usuario", cusuario);
	        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

	        ScrollableResults sr = sql.scroll();

	        Table table = detail.findTableByAlias("TTABLAADICIONAL");
	        table.clearRecords();
	        // Copies the three selected columns into CAMPO1 (account), CAMPO2 (type label) and
	        // CAMPO3 (currency), replacing the records cleared just above.
	        new ScrollToRecord(sr, table,new String[]{"CAMPO1", "CAMPO2", "CAMPO3"});
        }

        return detail;
    }

    /**
     * Obtengo todas los usuarios por cuenta enviada en la etiqueta CCUENTA
     */
    public Detail getUsuarioXCuentas(Detail detail) throws TorravioException, Exception{

    	SQLQuery sql=Helper.getSession().createSQLQuery(SQL_USUARIO_X_CUENTA);
    	int compania=detail.getCompany();
        String cperson=(String)detail.findFieldByNameCreate("CPERSONA").getValue();
        String ccuenta = (String) detail.findFieldByNameCreate("CCUENTA").getValue();

        // A null CCUENTA skips the lookup entirely, leaving the table untouched.
        if(ccuenta!=null){
	        sql.setLong("persona", Long.parseLong(cperson));
	        sql.setInteger("compania", compania);
	        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
	        sql.setString("idioma", detail.getLanguage());
	        sql.setString("ccuenta",ccuenta);

	        ScrollableResults sr = sql.scroll();

	        Table table = detail.findTableByAlias("TTABLAADICIONAL");
	        table.clearRecords();
	        // Fills CAMPO1 with the card number, CAMPO2 with the role description and CAMPO3 with
	        // the status description.
	        new ScrollToRecord(sr, table,new String[]{"CAMPO1", "CAMPO2", "CAMPO3"});
        }

        return detail;
    }

    private Detail getListAccounts(Detail detail) throws Exception
    {
        // The three queries run in sequence: open, fetch the client's accounts, close. The Detail
        // returned by the accounts query replaces the local reference before the close step
        // receives it.
        InitSiafQuery initSiafQuery = new InitSiafQuery();
        initSiafQuery.execute(detail);

        AccountsClientQuery accountsClientQuery = new AccountsClientQuery();
        detail = accountsClientQuery.execute(detail);

        CloseSiafQuery closeSiafQuery = new CloseSiafQuery();
        closeSiafQuery.execute(detail);

        return detail;
    }

    public Detail getRolTrasaccionIbankingByUser(Detail detail) throws TorravioException, Exception {

    	SQLQuery sql=Helper.getSession().createSQLQuery(SQL_USUARIO_TRX);
    	int compania=detail.getCompany();
        String cperson=(String)detail.findFieldByNameCreate("CPERSONA").getValue();
        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
        String ccuenta = (String) detail.findFieldByNameCreate("CCUENTA").getValue();

        // Only CUSUARIO is checked. A null CCUENTA is still bound, and with an equality filter no
        // rows match, so the table ends up empty.
        if(cusuario!=null){
	        sql.setLong("persona", Long.parseLong(cperson));
	        sql.setInteger("compania", compania);
	        sql.setString("usuario", cusuario);
	        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
	        sql.setString("ccuenta", ccuenta);

	        ScrollableResults sr = sql.scroll();

	        // Fills TROLTRANSACCIONESIBANKING with the transactions the user holds on the account.
	        // The execute method calls this after any save, so the screen shows the stored result.
	        Table table = detail.findTableByAlias("TROLTRANSACCIONESIBANKING");
	        table.clearRecords();
	        new ScrollToRecord(sr, table,new String[]{"CUSUARIO", "CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION"});
        }

        return detail;
    }

	public int getRolByUser(Detail detail) throws Exception {

		// Stays -1 when the user has no current company-user row, and execute then writes -1 into
		// CROL.
		int rol = -1;

		try {

	    	SQLQuery sql=Helper.getSession().createSQLQuery(SQL_ROL_USUARIO);
	    	int compania=detail.getCompany();
	        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
	        sql.setInteger("compania", compania);
	        sql.setString("usuario", cusuario);
	        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

	        ScrollableResults sr = sql.scroll();

	        if(sr.next()){
	        	// Only the first row is read, and it is cast directly to Integer.
	        	rol = (Integer)sr.get(0);
	        }
	        sr.close();


		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed before the same exception is rethrown, so callers still
			// see the original failure.
			throw e;
		}

		return rol;
	}


	/**
	 * Divide la cadena en bloques de 6 caracteres (subsistema + transaccion)
	 */
	private ArrayList<String> obtenerTransacciones(String str_data, ArrayList<String> alist_transaction ){

		if(str_data.length()>0){

			String str_transaction = "";
			int j = 0;

			for(int i = 0; i< str_data.length();i++){

				j++;
				str_transaction += str_data.charAt(i);

				if(j==6){

					alist_transaction.add(str_transaction);
					j = 0;
					str_transaction = "";

				}

			}

		}

		return alist_transaction;

	}

	/**
	 * Uses CUSUARIO, CROL and CCUENTA from the Detail for both the delete and the inserts. CROL
	 * has already been overwritten by execute with the role from the database.
	 */
	private Detail saveData(Detail detail) throws TorravioException, Exception{

		Object obj_data = detail.findFieldByNameCreate("DATA").getValue();
		String str_data = "";
		ArrayList<String> alist_transaction = new ArrayList<String>();

		if(obj_data!=null){
			str_data = obj_data.toString();
			alist_transaction = obtenerTransacciones(str_data,alist_transaction);
		}

		// elimina los permisos actuales antes de insertar los recibidos
			deletePermisos(detail);

		if(alist_transaction.size()>0){

				for (int i = 0; i < alist_transaction.size(); i++) {

					String str_trx = alist_transaction.get(i);

					// Every block from obtenerTransacciones is already six characters long, so
					// this guard only protects the substring calls below.
					if(str_trx.length()==6){

						// Splits a block into a two-character subsystem and a four-character
						// transaction. For example, "010001" becomes subsystem "01" and
						// transaction "0001".
						String str_subsistema = str_trx.substring(0, 2);
						String str_transaccion = str_trx.substring(2, 6);

							// Each permission is inserted with version "01" in its own call, which
							// opens and closes its own session.
							insertarPermiso(detail, str_subsistema, str_transaccion,"01");

					}

				}

		}

		return detail;

	}

    @Override
    public Detail execute(Detail detail) throws Exception {

    	OfficeRolEstatusQuery officeRolEstatusQuery=new OfficeRolEstatusQuery();
        officeRolEstatusQuery.execute(detail);

       	// The role is resolved before any save, because deletePermisos and insertarPermiso read it
       	// back from CROL.
       	int crol = getRolByUser(detail);
       	detail.findFieldByNameCreate("CROL").setValue(crol);

    	Object obj_action = detail.findFieldByNameCreate("ACCION").getValue();
    	String str_accion = "";

    	if(obj_action!=null){

    		str_accion = obj_action.toString();

    		// Any other ACCION value, or none, makes the call read-only.
    		if(str_accion.equals("MAN")){
    			saveData(detail);
    		}

    	}

        getListAccounts(detail);
        getListUsers(detail);

        // The catalogue table is cleared and its CROL criterion set to the resolved role (for
        // example "-1" when no role row exists) before the list query runs.
        detail.findTableByName("TCOMPANIAROLES").clearRecords();
        OfficeTransactionRolListQuery officeTransactionRolListQuery=new OfficeTransactionRolListQuery();
        detail.findTableByName("TCOMPANIAROLES").findCriterionByName("CROL").setValue(String.valueOf(crol));
        officeTransactionRolListQuery.execute(detail);

        getRolTrasaccionIbankingByUser(detail);

    	Object obj_cuenta = detail.findFieldByNameCreate("CCUENTA").getValue();
    	// "-1" marks an absent value. A field that literally holds "-1" is therefore treated as
    	// absent.
    	String str_cuenta = "-1";

    	if(obj_cuenta!=null){
    		str_cuenta = obj_cuenta.toString();
    	}

    	Object obj_usuario = detail.findFieldByNameCreate("CUSUARIO").getValue();
    	String str_usuario = "-1";

    	if(obj_usuario!=null){
    		str_usuario = obj_usuario.toString();
    	}

    	// When only a user is given, TTABLAADICIONAL shows that user's accounts. When only an
    	// account is given, it shows that account's users. When both or neither are given, neither
    	// lookup runs.
    	if(!str_usuario.equals("-1") && str_cuenta.equals("-1")){
    		getCuentasXUsuario(detail);
    	}

    	if(str_usuario.equals("-1") && !str_cuenta.equals("-1")){
    		getUsuarioXCuentas(detail);
    	}

        return detail;
    }


	private void insertarPermiso(Detail detail, String subsistema, String transaccion, String version) throws Exception{

		try {

		    	// CROL and CPERSONA go through BeanManager.convertObject because CROL is set as an
		    	// int by execute while CPERSONA arrives as a string.
		    	Integer rol = BeanManager.convertObject(detail.findFieldByNameCreate("CROL").getValue(),Integer.class);
		    	Integer compania = detail.getCompany();
		        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
		    	Integer cpersona = BeanManager.convertObject(detail.findFieldByNameCreate("CPERSONA").getValue(),Integer.class);
		    	String ccuenta = ((String) detail.findFieldByNameCreate("CCUENTA").getValue());

		    	// Runs on a session from HbSession rather than Helper, and closes that session
		    	// after the single insert.
		    	org.hibernate.Session s = HbSession.getInstance().getSession();

		        SQLQuery sql=s.createSQLQuery(SQL_INSERT_PERMISO);

		        sql.setInteger(0, rol);
		        sql.setInteger(1, compania);
		        sql.setString(2, subsistema);
		        sql.setString(3, transaccion);
		        sql.setString(4, version);
		        sql.setString(5, cusuario);
		        sql.setInteger(6, cpersona);
		        sql.setString(7, ccuenta);
		        // FHASTA gets the default expiry timestamp, so the row counts as current for the
		        // queries above that filter on the default expiry date. VERSIONCONTROL starts at 0
		        // and FDESDE is the database's current timestamp.
		        sql.setTimestamp(8, ApplicationDates.getDefaultExpiryTimestamp());
		        sql.setInteger(9, 0);
		        sql.setTimestamp(10, ApplicationDates.getInstance().getDataBaseTimestamp());

		    	sql.executeUpdate();
		    	s.close();

			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

	}


    private void deletePermisos(Detail detail) throws TorravioException{

		try {

	    	// Uses a separate HbSession session that is closed after the delete.
	    	org.hibernate.Session s = HbSession.getInstance().getSession();

	        SQLQuery sql= s.createSQLQuery(SQL_DELETE_PERMISOS);

	        String cusuario = (String) detail.findFieldByNameCreate("CUSUARIO").getValue();
	    	Integer rol = BeanManager.convertObject(detail.findFieldByNameCreate("CROL").getValue(),Integer.class);

	    	String ccuenta = (String)detail.findFieldByNameCreate("CCUENTA").getValue();
	    	sql.setInteger("rol",rol);
	    	sql.setString("usuario", cusuario);
	    	sql.setString("ccuenta", ccuenta);

	    	sql.executeUpdate();
	    	s.close();

		} catch (Exception e) {
			e.printStackTrace();

			// Any failure, including one in reading the fields, is reported as TorravioException
			// IBK100, and the original exception is kept only in the printed stack trace.
			throw new TorravioException("IBK100","ERROR AL ELIMINAR PERMISOS DEL USUARIO",new Object[]{});

		}

	}

    /**
     * Unlike the other lookups this one has no null guard: a null or non-numeric CPERSONA makes
     * Long.parseLong throw.
     */
    public Detail getListUsers(Detail detail)throws TorravioException, Exception{

    	SQLQuery sql=Helper.createSQLQuery(SQL_TUSUARIOSIBANKING);
    	int compania=detail.getCompany();

    	String cperson=(String)detail.findFieldByNameCreate("CPERSONA").getValue();
    	sql.setLong("cpersona", Long.parseLong(cperson));
        sql.setInteger("compania", compania);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

        ScrollableResults sr = sql.scroll();
        // Positions the cursor before the first row so that ScrollToRecord starts reading from the
        // beginning.
        sr.beforeFirst();
        Table table = detail.findTableByAlias("TUSUARIOSIBANKING");
        table.clearRecords();
        // Maps the five query columns in order onto the TUSUARIOSIBANKING table's fields of the
        // same names.
        new ScrollToRecord(sr, table,new String[]{"CUSUARIO","EMBOSS","CROL","DESCRIPCION","ESTADO"});

        return detail;
    }
}
