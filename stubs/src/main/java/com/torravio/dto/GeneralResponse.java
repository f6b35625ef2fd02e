// Stand-in for the host framework's response status (GeneralResponse).
package com.torravio.dto;

public class GeneralResponse {

	private String code;
	private String message;
	private String userMessage;

	public GeneralResponse(String code) {
		this.code = code;
	}

	public GeneralResponse(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

}
