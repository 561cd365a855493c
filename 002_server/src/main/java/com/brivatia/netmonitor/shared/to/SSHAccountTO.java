/*
 * Carries one SSH account between server and client as plain settable fields. Values pass through
 * unchecked, so port, timeOut and the texts keep whatever the setters receive. The int fields are
 * 0 and the texts null until set.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * SSH account (SSH_ACCOUNTS row); the passwords travel in clear, the table keeps them encoded.
 */
public class SSHAccountTO implements IsSerializable {
	private String accountName;
	private int port;
	private int timeOut;
	private String username;
	/**
	 * The plain login; password and privKeyFile are both kept, and neither is preferred here.
	 */
	private String password;
	/**
	 * A second login, kept apart from username and password so that both pairs travel in one
	 * object.
	 */
	private String adminLogin;
	private String adminPassword;
	/**
	 * The name or path of a private key file as text; the file's contents are not carried.
	 */
	private String privKeyFile;

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public SSHAccountTO() {
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAdminLogin() {
		return adminLogin;
	}

	public void setAdminLogin(String adminLogin) {
		this.adminLogin = adminLogin;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getPrivKeyFile() {
		return privKeyFile;
	}

	public void setPrivKeyFile(String privKeyFile) {
		this.privKeyFile = privKeyFile;
	}
}
