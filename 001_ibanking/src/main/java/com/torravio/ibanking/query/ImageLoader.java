/*
 * Looks up the image whose code is in CIMAGEN at the default expiry timestamp and stores its bytes
 * in the IMAGEN field of the same request detail.
 */
package com.torravio.ibanking.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Blob;

public class ImageLoader extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception
	{
		try {
			Blob blob =process(pDetail);
			// Blob positions start at 1, and the length is cast to int, so the whole image is read
			// as one array.
			pDetail.findFieldByNameCreate("IMAGEN").setValue(blob.getBytes(1, (int)blob.length()));
		} catch (Exception e) {
			// a missing or unreadable image leaves the detail unchanged
		}
		return pDetail;
	}
	
	
	private Blob process(Detail pDetail) throws Exception{
		// CIMAGEN must be a numeric string. A null or non-numeric value throws
		// NumberFormatException, which execute catches.
		TimageKey key=new TimageKey(Long.valueOf((String)pDetail.findFieldByNameCreate("CIMAGEN").getValue()),ApplicationDates.getDefaultExpiryTimestamp());
		Timage image=Helper.getSession().get(Timage.class, key);
		if (image!=null) return image.getImagen();
		// When no image matches the key, this throws a TorravioException with code HB011.
		throw new TorravioException("HB011", "IMAGEN NO ENCONTRADA", new Object[0]);
	}
	

}
