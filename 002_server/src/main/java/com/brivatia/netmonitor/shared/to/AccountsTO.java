/*
 * Carries one computer's Windows account between server and GWT client as a plain bean; each field
 * starts as null and is filled through its setter.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Windows account for a computer (ACCOUNTS row).
 */
public class AccountsTO implements IsSerializable {
	private String computerName;
	private String user;
	private String password;

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public AccountsTO() {
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
