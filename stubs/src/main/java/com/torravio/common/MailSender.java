// Stand-in for the host's mail sender: each mail becomes a file in the outbox folder (setting mail.outbox).
package com.torravio.common;

import com.torravio.common.conectivity.StubSettings;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MailSender extends Thread {

	private static final Logger LOG = Logger.getLogger(MailSender.class);

	private final String subject;

	private final String body;

	private final String to;

	public MailSender(String subject, String body, String to) {
		this.subject = subject;
		this.body = body;
		this.to = to;
	}

	@Override
	public void run() {
		try {
			File outbox = new File(StubSettings.get("mail.outbox"));
			outbox.mkdirs();
			File mail = File.createTempFile("mail-", ".txt", outbox);
			FileUtils.writeStringToFile(mail, "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n", "UTF-8");
			LOG.info("Correo para " + to + " [" + subject + "] escrito en " + mail.getPath());
		} catch (IOException e) {
			LOG.error("No se pudo escribir el correo para " + to, e);
		}
	}
}
