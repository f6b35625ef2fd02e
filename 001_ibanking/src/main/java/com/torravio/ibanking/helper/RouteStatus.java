/*
 * Lists four route states, each tied to a three-digit status code string.
 */
package com.torravio.ibanking.helper;

public enum RouteStatus {
	
	SOLICITADA("001"),
	PREAPROBADA("002"),
	APROBADA("003"),
	NEGADA("004");
	
	private String status;
	
	private RouteStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return this.status;
	}

}
