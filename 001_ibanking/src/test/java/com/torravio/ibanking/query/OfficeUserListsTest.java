/*
 * Checks the listings of customer 600's office users. Each test builds a request, runs one
 * command, and compares the sorted values of one column. It then clears a required field to see
 * how the command reports the failure. The three helpers are static and package-visible because
 * RoleTransactionsTest imports them. Sorting in values makes the assertions independent of the
 * order in which the queries return rows.
 */
package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.ibanking.Fixture;
import com.torravio.processor.TransactionRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A18-A22: customer 600 has an admin, a query user, an applicant, a blocked authorizer and a deleted user. */
public class OfficeUserListsTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	/**
	 * Builds a detail for U6ADMIN with CPERSONA 600, COMPANIA 6 and CIDIOMA es, then attaches the
	 * named table. The varargs are read as name/value criterion pairs, so an odd count makes
	 * criteria[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	static Detail request(String table, String... criteria) {
		Detail detail = Fixture.detail("U6ADMIN", 6, "CPERSONA", "600", "COMPANIA", "6", "CIDIOMA", "es");
		Table t = Fixture.table(detail, table);
		for (int i = 0; i < criteria.length; i += 2) {
			t.addCriterion(new Criterion(table, criteria[i], criteria[i + 1]));
		}
		return detail;
	}

	/** The values of one field over the table's records, sorted, comma separated. */
	static String values(Detail detail, String alias, String field) {
		// Collects the column as strings; for values 6000000002 and 6000000001 the result is
		// "[6000000001, 6000000002]", and a table with no records gives "[]".
		List<String> values = new ArrayList<String>();
		for (Record record : detail.findTableByAlias(alias).getRecords()) {
			values.add(record.findFieldByName(field).getStringValue());
		}
		// The sort is by string, so digit-led codes come before codes starting with U, as in
		// "[6000000001, U6CONSULTA]".
		Collections.sort(values);
		return values.toString();
	}

	static Detail run(Detail detail, Class<?> command) {
		return TransactionRunner.run(detail, command.getName());
	}

	@Test
	public void activeUsersLeaveOutAdminBlockedAndDeleted() {
		Detail result = run(request("TUSUARIOSIBANKING"), ActiveUsers.class);
		// Only 6000000001 and U6CONSULTA remain once the admin, the blocked user and the deleted
		// user are left out.
		assertEquals("[6000000001, U6CONSULTA]", values(result, "TUSUARIOSIBANKING", "CUSUARIO"));
		// a.CUSUARIO is selected twice: the column after it still lands in its own field
		assertEquals("[9999600000000002, 9999600000000003]", values(result, "TUSUARIOSIBANKING", "NUMEROTARJETA"));

		Detail noPerson = request("TUSUARIOSIBANKING");
		noPerson.findFieldByName("CPERSONA").setValue(null);
		// With CPERSONA cleared the command fails, and the message names OfficeRolQuery even
		// though ActiveUsers was run.
		assertEquals("Error en OfficeRolQuery", run(noPerson, ActiveUsers.class).getResponse().getMessage());
	}

	@Test
	public void rolQueryLeavesOutAdminAndDeleted() {
		Detail result = run(request("TUSUARIOSIBANKING"), OfficeRolQuery.class);
		// Unlike ActiveUsers, 6000000002 is listed here, so it is the blocked user that
		// ActiveUsers drops.
		assertEquals("[6000000001, 6000000002, U6CONSULTA]", values(result, "TUSUARIOSIBANKING", "CUSUARIO"));

		Detail noLanguage = request("TUSUARIOSIBANKING");
		noLanguage.findFieldByName("CIDIOMA").setValue(null);
		result = run(noLanguage, OfficeRolQuery.class);
		assertEquals("ERROR", result.getResponse().getCode());
	}

	@Test
	public void rolEstatusQueryFiltersOnItsCriteria() {
		Detail all = run(request("TUSUARIOSIBANKING"), OfficeRolEstatusQuery.class);
		// With no criteria all five users come back, the admin and the deleted user included.
		assertEquals("[6000000001, 6000000002, U6ADMIN, U6BAJA, U6CONSULTA]", values(all, "TUSUARIOSIBANKING", "CUSUARIO"));
		// ADMIN N with ESTADO ELI leaves out only U6BAJA; U6ADMIN is still listed.
		Detail noAdmin = run(request("TUSUARIOSIBANKING", "ADMIN", "N", "ESTADO", "ELI"), OfficeRolEstatusQuery.class);
		assertEquals("[6000000001, 6000000002, U6ADMIN, U6CONSULTA]", values(noAdmin, "TUSUARIOSIBANKING", "CUSUARIO"));
		// Both values carry a % pattern, and only 6000000002 matches the two together.
		Detail byEmboss = run(request("TUSUARIOSIBANKING", "EMBOSS", "%AUTORIZA", "CUSUARIO", "6%"), OfficeRolEstatusQuery.class);
		assertEquals("[6000000002]", values(byEmboss, "TUSUARIOSIBANKING", "CUSUARIO"));
		Detail byRole = run(request("TUSUARIOSIBANKING", "CROL", "17"), OfficeRolEstatusQuery.class);
		assertEquals("[6000000001]", values(byRole, "TUSUARIOSIBANKING", "CUSUARIO"));

		Detail noPerson = request("TUSUARIOSIBANKING");
		noPerson.findFieldByName("CPERSONA").setValue(null);
		// Only checks that some response is set; its code is not pinned.
		assertNotNull(run(noPerson, OfficeRolEstatusQuery.class).getResponse());
	}

	@Test
	public void rolInactiveQueryListsOnlyDeletedUsers() {
		Detail result = run(request("TUSUARIOSIBANKING"), OfficeRolInactiveQuery.class);
		assertEquals("[U6BAJA]", values(result, "TUSUARIOSIBANKING", "CUSUARIO"));
		assertEquals("[16]", values(result, "TUSUARIOSIBANKING", "CROL"));

		Detail noLanguage = request("TUSUARIOSIBANKING");
		noLanguage.findFieldByName("CIDIOMA").setValue(null);
		assertEquals("ERROR", run(noLanguage, OfficeRolInactiveQuery.class).getResponse().getCode());
	}

	@Test
	public void userInformationListsMappedUsersAndLovTitleLeavesOutDeleted() {
		// All four criteria are given with %; the missing case below shows that leaving any out
		// fails.
		String[] any = { "CUSUARIO", "%", "ALIAS", "%", "ESTATUS", "%", "ROL", "%" };
		Detail result = run(request("TUSUARIOS", any), OfficeUserInformation.class);
		assertEquals("[ana6, beto6, carla6, dora6, elsa6]", values(result, "TUSUARIOS", "CUSUARIO"));
		Record first = result.findTableByAlias("TUSUARIOS").findRecordByNumber(0);
		// The record at position 0 maps to system user U6ADMIN with role 19, read as an Integer.
		assertEquals("U6ADMIN", first.findFieldByName("CUSUARIOSISTEMA").getValue());
		assertEquals("2026-01-05", first.findFieldByName("FDESDE").getValue());
		assertEquals(Integer.valueOf(19), first.findFieldByName("CROL").getValue());

		Detail lov = request("TUSUARIOS", any);
		// A LOV_TITLE of USUARIOS drops the fifth user from the same listing.
		lov.findFieldByNameCreate("LOV_TITLE").setValue("USUARIOS");
		assertEquals("[ana6, beto6, carla6, dora6]", values(run(lov, OfficeUserInformation.class), "TUSUARIOS", "CUSUARIO"));

		// ALIAS D% narrows the listing to a single user.
		Detail byAlias = run(request("TUSUARIOS", "CUSUARIO", "%6", "ALIAS", "D%", "ESTATUS", "%", "ROL", "%"), OfficeUserInformation.class);
		assertEquals("[dora6]", values(byAlias, "TUSUARIOS", "CUSUARIO"));
		// a missing criterion: nothing is listed, and the error is reported
		Detail missing = run(request("TUSUARIOS", "CUSUARIO", "%", "ALIAS", "%"), OfficeUserInformation.class);
		assertEquals("[]", values(missing, "TUSUARIOS", "CUSUARIO"));
		assertEquals("ERROR", missing.getResponse().getCode());
	}
}
