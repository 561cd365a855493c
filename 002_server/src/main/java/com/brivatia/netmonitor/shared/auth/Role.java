package com.brivatia.netmonitor.shared.auth;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum Role implements IsSerializable {
	USER, ADMIN, ROOT, ANONYMOUS;

	/**
	 * The role named by a granted authority; any other name is ANONYMOUS.
	 */
	public static Role getRole(String name) {
		for (Role role : values()) {
			if (role.name().equals(name)) {
				return role;
			}
		}
		return ANONYMOUS;
	}
}
