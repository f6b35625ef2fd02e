package com.torravio.ibanking.query;

import static org.junit.Assert.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.ibanking.Fixture;
import com.torravio.ibanking.helper.CloseFit1Session;
import com.torravio.ibanking.helper.OpenFit1Session;
import com.torravio.processor.TransactionRunner;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientDataFinderTest {

	@BeforeClass
	public static void load() throws Exception {
		Fixture.load();
	}

	@Test
	public void findsTheClientByIdentification() {
		Detail detail = TransactionRunner.run(Fixture.detail("IDENTIFICACION", "0912345678"),
				OpenFit1Session.class.getName(), ClientDataFinder.class.getName(), CloseFit1Session.class.getName());
		assertEquals("1101", detail.findFieldByName("CPERSONA").getStringValue());
		assertEquals("AV. CENTRAL 10", detail.findFieldByName("DIRECCION").getStringValue());
		assertEquals("042555111", detail.findFieldByName("TELEFONO").getStringValue());
		assertEquals("2026-12-17", detail.findFieldByName("FECHACONTABLE").getStringValue());
	}
}
