/*
 * Authentication token built by AppAuthenticationProvider. It holds the login, password, display
 * name, role and the two access strings. The role is exposed as one granted authority named by
 * role.toString().
 */
package com.brivatia.netmonitor.server.auth;

import com.brivatia.netmonitor.shared.auth.Role;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class AuthenticationUser implements Authentication {

	private static final long serialVersionUID = 6612848889713266468L;

	/**
	 * False until setAuthenticated(true) is called; neither constructor sets it.
	 */
	private boolean authenticated;
	private String username;
	private String password;
	private String realName;
	private Object details;
	private Role role;
	// список аббревиатур для предоставления доступа
	private String access;
	// список id карт доступных пользователю
	private String mapAccess;

	private GrantedAuthority grantedAuthority;

	/**
	 * Leaves every field unset, including the authority and the authenticated flag.
	 */
	public AuthenticationUser() {
	}

	/**
	 * role must not be null, since its toString() becomes the only authority;
	 * AppAuthenticationProvider always passes one.
	 */
	AuthenticationUser(String username, String password, String realName, Object details, Role role, String access, String mapAccess) {
		this.username = username;
		this.password = password;
		this.realName = realName;
		this.details = details;
		this.role = role;
		this.access = access;
		this.mapAccess = mapAccess;
		this.grantedAuthority = new SimpleGrantedAuthority(role.toString());
	}

	@Override
	public Collection<GrantedAuthority> getAuthorities() {
		// Always a collection of one element, which is what lets AppAuthenticationProvider.getRole
		// read the role back from its first entry.
		return Collections.singleton(grantedAuthority);
	}

	@Override
	public Object getCredentials() {
		return password;
	}

	@Override
	public Object getDetails() {
		return details;
	}

	@Override
	public Object getPrincipal() {
		return username;
	}

	@Override
	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public void setAuthenticated(boolean authenticated) throws IllegalArgumentException {
		this.authenticated = authenticated;
	}

	@Override
	public String getName() {
		return username;
	}

	/**
	 * Package-private so that AuthServiceImpl, in the same package, can read the display name.
	 */
	String getRealName() {
		return realName;
	}

	public Role getRole() {
		return role;
	}

	public String getAccess() {
		return access;
	}

	public String getMapAccess() {
		return mapAccess;
	}
}
