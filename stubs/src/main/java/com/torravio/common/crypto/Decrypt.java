// Stand-in for the host's reversible password cipher: AES with the stand-in's fixed key, Base64 text.
package com.torravio.common.crypto;

public class Decrypt {

	private final Crypto crypto = new Crypto("torravio-ibanking-stub", "AES");

	public String encrypt(String text) {
		return crypto.encrypt(text);
	}

	public String decrypt(String text) {
		return crypto.decrypt(text);
	}
}
