/*
 * Holds the login, real name and role that AuthService.getUser sends to the GWT client.
 */
package com.brivatia.netmonitor.shared.auth;

import com.google.gwt.user.client.rpc.IsSerializable;

public class User implements IsSerializable {
	private String login;
	private String realName;
	/**
	 * A User built by the no-argument constructor has the ANONYMOUS role until a value replaces
	 * it.
	 */
	private Role role = Role.ANONYMOUS;

	public User() {
	}

	public User(String login, String realName, Role role) {
		this.login = login;
		this.realName = realName;
		this.role = role;
	}

	public String getLogin() {
		return login;
	}

	public String getRealName() {
		return realName;
	}

	public Role getRole() {
		return role;
	}
}
