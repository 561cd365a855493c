/*
 * Pairs each database access level with the Firebird role name set on its connections.
 */
package com.brivatia.netmonitor.server.db;

public enum DbRole {
	USER("GUEST"),
	ADMIN("NETMON");

	private final String roleName;

	DbRole(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}
}
