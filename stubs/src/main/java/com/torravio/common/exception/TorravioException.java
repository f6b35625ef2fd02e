// Stand-in for the host's business exception (unchecked): a code, a message with {0} placeholders and its params.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final Object[] params;

	public TorravioException(String code, String msg) {
		this(code, msg, (Throwable) null, new Object[0]);
	}

	public TorravioException(String code, String msg, Object... params) {
		this(code, msg, (Throwable) null, params);
	}

	public TorravioException(String code, String msg, Throwable cause, Object... params) {
		super(msg, cause);
		this.code = code;
		this.params = params == null ? new Object[0] : params;
	}

	public String getCode() {
		return code;
	}

	public String getFormattedMessage() {
		return params.length == 0 || getMessage() == null ? getMessage() : MessageFormat.format(getMessage(), params);
	}

}
