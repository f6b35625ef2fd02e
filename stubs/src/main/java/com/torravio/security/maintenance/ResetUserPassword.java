// Stand-in for the host's password reset helper: a random alphanumeric text.
package com.torravio.security.maintenance;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

public class ResetUserPassword {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getRandomString() {
		return RandomStringUtils.random(16, 0, 0, true, true, null, RANDOM);
	}
}
