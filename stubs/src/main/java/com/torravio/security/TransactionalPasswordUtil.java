// Stand-in for the host's transactional password check (field PASSWORDTRANSACCIONAL: 10-key keyboard + positions).
package com.torravio.security;

import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

public class TransactionalPasswordUtil {

	public static void verifyTransactionalPassword(Detail detail) {
		String sequence = detail.findFieldByNameCreate("PASSWORDTRANSACCIONAL").getStringValue();
		String stored = VerifyPassword.getPasswordUser(detail.getUser()).getPasswordtransaccional();
		StringBuilder password = new StringBuilder();
		for (int i = 10; i < sequence.length(); i++) {
			password.append(sequence.charAt(Character.digit(sequence.charAt(i), 10)));
		}
		if (sequence.length() <= 10 || !new Decrypt().encrypt(password.toString()).equals(stored)) {
			throw new TorravioException("SEG004", "CLAVE TRANSACCIONAL INCORRECTA");
		}
	}
}
