// Stand-in for the host's reversible password cipher: AES keyed by the setting crypto.key, Base64 text.
package com.torravio.common.crypto;

import com.torravio.common.conectivity.StubSettings;

public class Decrypt {

	private static final String DEFAULT_KEY = "torravio-ibanking-stub";

	private final Crypto crypto;

	public Decrypt() {
		String key = StubSettings.get("crypto.key");
		crypto = new Crypto(key == null ? DEFAULT_KEY : key, "AES");
	}

	public String encrypt(String text) {
		return crypto.encrypt(text);
	}

	public String decrypt(String text) {
		return crypto.decrypt(text);
	}
}
