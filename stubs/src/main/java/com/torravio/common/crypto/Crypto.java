// Stand-in for the host's cipher: real JCE encryption with a key derived from a passphrase, Base64 text.
package com.torravio.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

public class Crypto {

	private final String algorithm;

	private final SecretKeySpec key;

	public Crypto(String passphrase, String algorithm) {
		this.algorithm = algorithm;
		this.key = new SecretKeySpec(Arrays.copyOf(DigestUtils.sha256(passphrase), 16), algorithm.split("/")[0]);
	}

	public String encrypt(String text) {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String text) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Error de cifrado " + algorithm, e);
		}
	}
}
