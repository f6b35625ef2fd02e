// Stand-in for the host's persistence entity of table TUSUARIOPASSWORD.
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TUSUARIOPASSWORD")
public class Tpassworduser {

	@EmbeddedId
	private TpassworduserKey pk;
	private Timestamp fdesde;
	private String password;
	private String passwordtransaccional;
	private Timestamp fcaducidadpassword;

	public Tpassworduser() {
	}

	public Tpassworduser(TpassworduserKey pk, Timestamp fdesde, String password) {
		this.pk = pk;
		this.fdesde = fdesde;
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordtransaccional() {
		return passwordtransaccional;
	}

	public void setPasswordtransaccional(String passwordtransaccional) {
		this.passwordtransaccional = passwordtransaccional;
	}

	public Timestamp getFcaducidadpassword() {
		return fcaducidadpassword;
	}

	public void setFcaducidadpassword(Timestamp fcaducidadpassword) {
		this.fcaducidadpassword = fcaducidadpassword;
	}
}
