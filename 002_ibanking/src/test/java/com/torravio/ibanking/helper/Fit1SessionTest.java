/*
 * Checks three open/close command pairs. A probe runs before the open, another between the pair
 * next to ClientDataFinder, and a third after the close. Each probe records the auxiliary session
 * Helper.getAuxiliarSession hands out at that point, and the three are then compared by identity
 * and open state.
 */
package com.torravio.ibanking.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.query.ClientDataFinder;
import com.torravio.processor.TransactionRunner;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

public class Fit1SessionTest {

	/**
	 * Static because TransactionRunner builds the commands from their class names, so Probe can
	 * only report through this list; it is cleared before each pair.
	 */
	static final List<Session> SEEN = new ArrayList<Session>();

	/** Notes the FIT1 session a query between the commands would use. */
	public static class Probe extends QueryCommand {
		@Override
		public Detail execute(Detail detail) {
			SEEN.add(Helper.getAuxiliarSession());
			return detail;
		}
	}

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void eachPairOpensTheSessionTheQueriesUseAndClosesIt() {
		Class<?>[][] pairs = { { OpenFit1Session.class, CloseFit1Session.class },
				{ OpenFit1SessionForMaintenance.class, CloseFit1SessionForMaintenance.class },
				{ OpenFit1SessionForSecurity.class, CloseFit1SessionForSecurity.class } };
		for (Class<?>[] pair : pairs) {
			SEEN.clear();
			Detail detail = TransactionRunner.run(Fixture.detail("IDENTIFICACION", "0998765432"), Probe.class.getName(),
					pair[0].getName(), Probe.class.getName(), ClientDataFinder.class.getName(), pair[1].getName(),
					Probe.class.getName());
			assertEquals("1102", detail.findFieldByName("CPERSONA").getValue());
			// Index 0 comes from the probe before the open, 1 from the middle one and 2 from the
			// last. The open must hand out a new session, both of these are closed by the end of
			// the run, and after the close the probe gets yet another session.
			assertNotSame(SEEN.get(0), SEEN.get(1));
			assertFalse(SEEN.get(0).isOpen() || SEEN.get(1).isOpen());
			assertNotSame(SEEN.get(1), SEEN.get(2));
		}
	}
}
