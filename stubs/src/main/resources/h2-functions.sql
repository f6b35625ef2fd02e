-- Stand-in for the DB2 server's DIGITS, DEC, DATE and SUBSTR functions and the payroll validator procedure VALIDAR_PLANILLA (MAIN database).
CREATE ALIAS IF NOT EXISTS FIT.DIGITS FOR "com.torravio.common.conectivity.H2Functions.digits";
CREATE ALIAS IF NOT EXISTS FIT.DEC FOR "com.torravio.common.conectivity.H2Functions.dec";
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE ALIAS IF NOT EXISTS FIT.SUBSTR FOR "com.torravio.common.conectivity.H2Functions.substr";
CREATE ALIAS IF NOT EXISTS FIT.DATE FOR "com.torravio.common.conectivity.H2Functions.date";
CREATE ALIAS IF NOT EXISTS FIT.VALIDAR_PLANILLA FOR "com.torravio.common.conectivity.H2Functions.validarPlanilla";
