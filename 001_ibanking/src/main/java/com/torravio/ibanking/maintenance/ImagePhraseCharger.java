/*
 * Sets a user's login image and secret phrase from an uploaded file. executeNormal loads the user,
 * then either rewrites the image already linked to that user or allocates a new image id and saves
 * a Timageid plus a Timage holding the file bytes. readBlob reads the file from the configured
 * upload directory, and resolveUploadedFile refuses names that resolve outside it.
 */
package com.torravio.ibanking.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.gene.Timageid;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Blob;

import org.hibernate.Hibernate;

public class ImagePhraseCharger extends MaintenanceCommand {
	/**
	 * Gives the highest Timageid key plus one, or 1 when the table is empty, thanks to coalesce.
	 */
	private static final String HQL_NEXTCIMAGE = "select coalesce(max(pk),0)+1 from com.torravio.hb.persistence.gene.Timageid o";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String cuser = (String) detail.findFieldByName("USER").getValue();
		// Only the user version keyed with the default expiry timestamp is looked up; with no such
		// row the call ends in SEC002.
		TuserKey key = new TuserKey(cuser, ApplicationDates.getDefaultExpiryTimestamp());
		Tuser user =  Helper.getSession().get(Tuser.class, key);

		if (user != null) {
			// Cambio de imagen: si existe un blob anterior se actualiza, si no -> se crea uno nuevo
			String fileType = (String) detail.findFieldByName("FILETYPE").getValue();
			// Stores "jpeg" as "jpg" so both spellings end up with one file type.
			if(fileType.compareTo("jpeg") == 0)
				fileType = "jpg";
			if(user.getCimagen_login() != null) {
				updateImage(user.getCimagen_login(), (String) detail.findFieldByName("FILENAME").getValue(), fileType);
			}
			else {
				// The new id is kept on the user by the update below, so later calls take the
				// update branch.
				Long cimage = getNextCimage();
				saveImage(cimage, (String) detail.findFieldByName("FILENAME").getValue(), fileType);
				user.setCimagen_login(cimage);
			}

			// The phrase is replaced on every call, whichever image branch ran.
			user.setFrasesecreta((String) detail.findFieldByName("PHRASE").getValue());
			
			Helper.update(user);
			
			return detail;
			
			
		} else {
			throw new TorravioException("SEC002", "USUARIO {0} NO EXISTE", new Object[] { cuser });
		}
	}

	private Blob readBlob(String fileName) throws Exception{
		PropertiesHandler ph = new PropertiesHandler("images");
		FileInputStream fis = new FileInputStream(resolveUploadedFile(ph.getStringValue("server.uploadedImages.path"), fileName));
		Blob image = null;
		if (fis != null) {
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			image = Hibernate.getLobCreator(Helper.getSession()).createBlob(b);
		}
		return image;
	}

	private static File resolveUploadedFile(String basePath, String fileName) throws IOException {
		File file = new File(basePath + fileName);
		// Appending "x" and taking the parent yields the directory basePath names, whether it ends
		// in a separator or a name prefix: "/up/" and "/up/img_" both give "/up".
		File baseDir = new File(basePath + "x").getAbsoluteFile().getParentFile();
		String dir = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/up2" from passing the prefix test
		// against "/up".
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		// Canonical paths resolve "..", so with base "/up/" the name "../etc/x" becomes "/etc/x",
		// fails the prefix test and surfaces as FileNotFoundException.
		if (!file.getCanonicalPath().startsWith(dir)) {
			throw new FileNotFoundException(fileName);
		}
		return file;
	}

	private Long getNextCimage() throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_NEXTCIMAGE);
		return (Long) utilHB.getObject();
	}

	private void saveImage(Long cimage, String fileName, String fileType) throws Exception{
		// The Timageid row is saved first under the same id, and the Timage then names itself as
		// its own root at page 0.
		saveImageId(cimage);
		TimageKey key = new TimageKey(cimage, ApplicationDates.getDefaultExpiryTimestamp());
		
		Timage image = new Timage(key,ApplicationDates.getInstance().getDataBaseTimestamp(),"T",1);
		image.setCimagen_raiz(cimage);
		image.setNumeropagina(0);
		image.setImagen(readBlob(fileName));
		image.setTipoarchivo(fileType);

		Helper.save(image);
	}

	private void updateImage(Long cimage, String fileName, String fileType) throws Exception {

		TimageKey key = new TimageKey(cimage, ApplicationDates.getDefaultExpiryTimestamp());
		Timage image = Helper.getSession().get(Timage.class, key);
		
		if(image != null) {

			image.setImagen(readBlob(fileName));
			image.setTipoarchivo(fileType);

			Helper.update(image);
		}
		else {
			// With no image row under the user's id, a new Timageid and Timage are saved reusing
			// that id instead of allocating another.
			saveImage(cimage, fileName, fileType); //si no existe ninguna imagen guardada previamente se crea una desde el método save
		}
	}
	private void saveImageId(Long cimage) throws Exception {
		Timageid imageId = new Timageid(cimage);
		
		Helper.save(imageId);
	}



	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
