/*
 * Maps four office-banking roles to role codes 16 to 19; isOfficeBankingRole compares int values,
 * so any equal Integer instance matches.
 */
package com.torravio.ibanking.helper;

public enum OfficeRoleType {
	
	QUERY(16),
	ADMIN(19),
	APPLICANT(17),
	AUTHORIZER(18);
	
	private Integer rol;
	
	private OfficeRoleType(Integer rol) {
		this.rol = rol;
	}
	
	public Integer getRol() {
		return this.rol;
	}
	
	public static boolean isOfficeBankingRole(Integer role) {
		for (OfficeRoleType ofrt : OfficeRoleType.values()) {
			if(ofrt.getRol().intValue() == role.intValue()) return true;
		}
		return false;
	}

}
