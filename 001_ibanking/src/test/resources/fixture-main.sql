-- Rows shared by the tests of 001_ibanking, loaded once into the in-memory MAIN database.
SET SCHEMA FIT;

-- Reference rows used by several job groups: MERGE ... KEY (...) so that a row written twice stays one row.
MERGE INTO TMONEDAS (CMONEDA, FHASTA, DESCRIPCION) KEY (CMONEDA, FHASTA) VALUES ('USD', '2999-12-31 00:00:00', 'DOLARES');


-- A1-A17. Office users, passwords, mails, rights, messages, images, tokens (issue 5: company 5, persons 5xx)


-- A18-A29. Lists of office users, role transactions, user information (issue 6: company 6, persons 6xx)


-- B1-B13. Requests that need authorization (issue 7: company 7, persons 7xx)


-- C1-C9. Payroll (issue 8: company 8, persons 8xx)


-- D. Transfers, accounts and deposits (issue 9: company 9, persons 9xx)
MERGE INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) KEY (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA) VALUES ('05', '50', '2999-12-31 00:00:00', 'PLAZO FIJO');
INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CMONEDA, CGRUPOPRODUCTO, CSUBSISTEMA, CESTATUSCUENTA, NOMBRECUENTA, FAPERTURA) VALUES
 ('05000000901', '2999-12-31 00:00:00', 9, 901, 'USD', '50', '05', '002', 'PLAZO UNO', '2026-01-02'),
 ('05000000902', '2999-12-31 00:00:00', 9, 901, 'USD', '50', '05', '002', 'PLAZO DOS', '2026-02-03');
INSERT INTO TCUENTAPLAZO (CCUENTA, FHASTA, MONTO, PLAZO, TASAEFECTIVA, FVENCIMIENTO, RENOVACIONAUTOMATICA) VALUES
 ('05000000901', '2999-12-31 00:00:00', 1000.00, 90, 5.5, '2027-01-02', 0),
 ('05000000902', '2999-12-31 00:00:00', 2500.00, 180, 6.0, '2027-08-03', 1);
INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA, CRELACIONPRODUCTO) VALUES
 ('05000000901', 9, '2999-12-31 00:00:00', 901, 'PRI'),
 ('05000000902', 9, '2999-12-31 00:00:00', 901, 'TIT');


-- E1-E11. Login security (issue 10: company 10, persons 10xx)


