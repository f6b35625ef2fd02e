// Stand-in for the DB2 server's DIGITS, DEC, DATE and SUBSTR functions and the payroll validator procedure (MAIN database).
package com.torravio.common.conectivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class H2Functions {

	private static final String BATCH = " WHERE CPERSONA = ? AND CUSUARIO = ? AND NUMEROLOTE = ? AND REFERENCIA = ?";

	private static final String ACCOUNT = "SELECT 1 FROM TCUENTA C WHERE C.CCUENTA = D.CCUENTA AND C.FHASTA = ?";

	private static final String SQL_DETAIL = "UPDATE TCASHMANAGEMENTDETAIL D SET DETALLE = CASE"
			+ " WHEN NOT EXISTS (" + ACCOUNT + ") THEN 'CUENTA NO EXISTE'"
			+ " WHEN NOT EXISTS (" + ACCOUNT + " AND C.CESTATUSCUENTA = '002') THEN 'CUENTA NO ABIERTA'"
			+ " WHEN NOT EXISTS (" + ACCOUNT + " AND C.CESTATUSCUENTA = '002' AND C.CMONEDA = ?) THEN 'MONEDA DISTINTA'"
			+ " WHEN D.MONTO IS NULL OR D.MONTO <= 0 THEN 'MONTO NO VALIDO'"
			+ " ELSE 'OK' END" + BATCH;

	private static final String SQL_DETAIL_ESTADO = "UPDATE TCASHMANAGEMENTDETAIL SET ESTADO ="
			+ " CASE WHEN TRIM(DETALLE) = 'OK' THEN 'VALIDADO' ELSE 'ERROR' END" + BATCH;

	private static final String SQL_HEADER = "UPDATE TCASHMANAGEMENT SET ESTADO = CASE WHEN"
			+ " EXISTS (SELECT 1 FROM TCASHMANAGEMENTDETAIL" + BATCH + ")"
			+ " AND NOT EXISTS (SELECT 1 FROM TCASHMANAGEMENTDETAIL" + BATCH + " AND TRIM(ESTADO) = 'ERROR')"
			+ " THEN 'VALIDADO' ELSE 'ERROR' END" + BATCH;

	/**
	 * DB2's DIGITS takes a number and returns the digits of its absolute value, with no sign or
	 * decimal point, padded with leading zeros to the full precision; this stub takes text and
	 * only strips '-'. Padding and the missing decimal point therefore hold only when the input
	 * comes from dec below.
	 */
	public static String digits(String dec) {
		return dec.replace("-", "");
	}

	/**
	 * DB2's DEC gives a DECIMAL number with scale 0 and fails when the value needs more digits
	 * than the precision. This stub gives text instead: the value left-padded with zeros to
	 * precision digits, and a longer value is returned whole. For example, dec(-42, 5) gives
	 * "-00042" and dec(123456, 3) gives "123456".
	 */
	public static String dec(long value, int precision) {
		String digits = Long.toString(Math.abs(value));
		StringBuilder sb = new StringBuilder();
		for (int i = digits.length(); i < precision; i++) {
			sb.append('0');
		}
		return (value < 0 ? "-" : "") + sb.append(digits).toString();
	}

	/** Characters from max(start, 1) to start + length - 1: a start of 0 counts as an empty position. */
	public static String substr(String value, int start, int length) {
		if (value == null) {
			return null;
		}
		int from = Math.min(Math.max(start, 1), value.length() + 1);
		int to = Math.min(Math.max(start + length, from), value.length() + 1);
		return value.substring(from - 1, to - 1);
	}

	public static LocalDate date(LocalDateTime timestamp) {
		return timestamp.toLocalDate();
	}

	public static void validarPlanilla(Connection conn, Integer cpersona, String cusuario, Integer numerolote,
			String referencia, String cmoneda) throws SQLException {
		Timestamp fhasta = Timestamp.valueOf("2999-12-31 00:00:00");
		PreparedStatement ps = conn.prepareStatement(SQL_DETAIL);
		try {
			ps.setTimestamp(1, fhasta);
			ps.setTimestamp(2, fhasta);
			ps.setTimestamp(3, fhasta);
			ps.setString(4, cmoneda);
			setBatch(ps, 5, cpersona, cusuario, numerolote, referencia);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement(SQL_DETAIL_ESTADO);
		try {
			setBatch(ps, 1, cpersona, cusuario, numerolote, referencia);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement(SQL_HEADER);
		try {
			setBatch(ps, 1, cpersona, cusuario, numerolote, referencia);
			setBatch(ps, 5, cpersona, cusuario, numerolote, referencia);
			setBatch(ps, 9, cpersona, cusuario, numerolote, referencia);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static void setBatch(PreparedStatement ps, int index, Integer cpersona, String cusuario,
			Integer numerolote, String referencia) throws SQLException {
		ps.setObject(index, cpersona);
		ps.setString(index + 1, cusuario);
		ps.setObject(index + 2, numerolote);
		ps.setString(index + 3, referencia);
	}

}
