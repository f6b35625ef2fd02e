// Stand-in for the identity-protect web service's fault: a message code (1003 no card, 1004 card not active).
package com.torravio.security.ws.identityprotect;

public class OperationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int messageCode;

	public OperationException(int messageCode, String message) {
		super(messageCode + ": " + message);
		this.messageCode = messageCode;
	}

	public int getMessageCode() {
		return messageCode;
	}
}
