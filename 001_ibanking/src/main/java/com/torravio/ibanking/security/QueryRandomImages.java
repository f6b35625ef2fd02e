/*
 * Picks NUM_IMAGES random current images of type 'L' and exposes them as the output imagenes. It
 * loads them all, shuffles the list, and takes the first entries.
 */
package com.torravio.ibanking.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.processor.bijection.In;
import com.torravio.processor.bijection.Out;
import com.torravio.security.SecurityCommandNG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryRandomImages extends SecurityCommandNG {

	private static final long serialVersionUID = 1L;
	private static final String HQL_RANDOM_IMAGES = "FROM com.torravio.hb.persistence.gene.Timage o WHERE o.pk.fhasta=:fhasta and o.ctipoimagen='L'";

	@In(name = "NUM_IMAGES")
	private int numeroImagenes;

	@Out
	private List<Timage> imagenes;
	
	@Override
	public void execute() throws Exception {

		UtilHB utilHB = new UtilHB(HQL_RANDOM_IMAGES);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Timage> limages = utilHB.getList();

		// Shuffling before taking the first entries gives a random sample with no image repeated.
		Collections.shuffle(limages);

		// Asking for more images than exist throws IB-505; zero or a negative count yields an
		// empty list.
		if (numeroImagenes > limages.size())
			throw new TorravioException("IB-505", "NUMERO DE IMAGENES SOLICITADAS MAYOR A LAS INGRESADAS");

		imagenes = new ArrayList<Timage>();
		for (int i = 0; i < numeroImagenes; i++) {
			imagenes.add(limages.get(i));
		}
	}

}
