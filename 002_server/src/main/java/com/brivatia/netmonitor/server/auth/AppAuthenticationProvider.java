/*
 * Spring Security provider that checks a login by opening a database connection with the submitted
 * name and password. It then reads the role and access lists from the USERS table. The root
 * account skips that lookup and gets the ROOT role; every other login becomes ADMIN or USER
 * according to USER_ROLE. The result is an AuthenticationUser marked as authenticated. Its single
 * authority is what getRole later turns back into a Role.
 */
package com.brivatia.netmonitor.server.auth;

import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.db.DbRole;
import com.brivatia.netmonitor.server.util.ProfileUtil;
import com.brivatia.netmonitor.shared.auth.Role;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

public class AppAuthenticationProvider implements AuthenticationProvider {

	private static final String INVALID_USERNAME_OR_PASSWORD = "Invalid username or password.";
	private static final String INVALID_ACCESS = "An error occurred at login. Please contact the developer";

	/**
	 * Only the first authority counts, and an empty collection gives ANONYMOUS. An
	 * AuthenticationUser always carries exactly one authority, so for those tokens this recovers
	 * the role set in authenticate.
	 */
	public static Role getRole(Collection<? extends GrantedAuthority> authorities) {
		Role role = Role.ANONYMOUS;
		List<String> roles = authorities.stream()
				.map(GrantedAuthority::getAuthority)
				.collect(Collectors.toList());
		if (!roles.isEmpty()) {
			role = Role.getRole(roles.get(0));
		}
		return role;
	}

	@Override
	public Authentication authenticate(Authentication auth) throws AuthenticationException {
		String username = (String) auth.getPrincipal();
		String password = (String) auth.getCredentials();

		String realName = null;
		Role role = null;
		String access = "";
		String mapAccess = "";

		// The name is matched without regard to case and then replaced by the canonical spelling.
		// The role set here also skips the USERS query, so root keeps empty access and mapAccess
		// and a null real name.
		if (username.equalsIgnoreCase(DbConnection.ROOT_USERNAME)) {
			username = DbConnection.ROOT_USERNAME;
			role = Role.ROOT;
		}

		// A SQLException while opening the connection lands in the outer catch and is reported as
		// bad credentials, so a wrong password ends there.
		try (Connection connection = DbConnection.getConnection(username, password, DbRole.USER)) {
			if (role == null) {
				String query = "SELECT DISTINCT" +
						" USER_LOGIN," +
						" USER_NAME," +
						" USER_ROLE," +
						" USER_ACCESS," +
						" USER_MAP_ACCESS" +
						" FROM USERS WHERE USER_LOGIN LIKE ?";
				try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
					preparedStatement.setString(1, username);
					try (ResultSet resultSet = preparedStatement.executeQuery()) {
						if ( resultSet.next()) {
							// The login stored in USERS replaces the typed one, so the principal
							// carries the stored spelling.
							username = resultSet.getString("USER_LOGIN");
							realName = resultSet.getString("USER_NAME");
							if (realName != null && realName.isEmpty()) {
								realName = null;
							}
							// A value of 0 maps to ADMIN; any other value maps to USER.
							role = (resultSet.getInt("USER_ROLE") == 0) ? Role.ADMIN : Role.USER;
							mapAccess = resultSet.getString("USER_MAP_ACCESS");
							if (mapAccess != null && !mapAccess.isEmpty()) {
								// The last character is dropped: a stored value of 5 characters
								// keeps its first 4. The access string below is trimmed the same
								// way.
								mapAccess = mapAccess.substring(0, mapAccess.length() - 1);
							}
							access = resultSet.getString("USER_ACCESS");
							// A user with no access entries is refused with a service error, whose
							// message AppFailureHandler passes on to the login page, unlike the
							// bare error flag used for a wrong name.
							if (access == null || access.isEmpty()) {
								connection.close();
								throw new AuthenticationServiceException(INVALID_ACCESS);
							}
							access = access.substring(0, access.length() - 1);
						} else {
							connection.close();
							// A login with no row gets the same message as a wrong password.
							throw new BadCredentialsException(INVALID_USERNAME_OR_PASSWORD);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						throw new AuthenticationServiceException(e.getMessage(), e);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					connection.close();
					throw new AuthenticationServiceException(e.getMessage(), e);
				}
			}
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new BadCredentialsException(INVALID_USERNAME_OR_PASSWORD);
		}

		// Runs after the lookup and after the root branch, so under this profile root and admin
		// logins are also reduced to USER.
		if (ProfileUtil.isTneft()) {
			role = Role.USER;
		}
		Authentication netMonitorAuthentication = new AuthenticationUser(username, password, realName, auth.getDetails(), role, access, mapAccess);
		// The flag must be set here, because the AuthenticationUser constructor leaves it false.
		netMonitorAuthentication.setAuthenticated(true);
		return netMonitorAuthentication;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Only username/password tokens are handled by this provider.
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
