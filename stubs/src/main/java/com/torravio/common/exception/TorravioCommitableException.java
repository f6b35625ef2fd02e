// Stand-in for the host's business exception after which the work done so far is still committed.
package com.torravio.common.exception;

public class TorravioCommitableException extends TorravioException {

	private static final long serialVersionUID = 1L;

	public TorravioCommitableException(String code, String msg) {
		super(code, msg);
	}

}
