/*
 * Checks that the JDBC template used by the imports connects as whichever user is logged in. It
 * sets each authentication in turn and asks the database for CURRENT_USER.
 */
package com.brivatia.netmonitor.server.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class DbConnectionTest {

	@Test
	void theJdbcTemplateOfTheImportsConnectsAsEachLoggedInUser() {
		try {
			for (String user : List.of("user", "admin")) {
				// Each password equals the user name; admin gets the ADMIN authority and the other
				// user gets USER.
				SecurityContextHolder.getContext().setAuthentication(UsernamePasswordAuthenticationToken.authenticated(
						user, user, List.of(new SimpleGrantedAuthority(user.equals("admin") ? "ADMIN" : "USER"))));
				assertEquals(user, DbConnection.getJdbcTemplate().queryForObject("SELECT CURRENT_USER FROM RDB$DATABASE", String.class));
			}
		} finally {
			SecurityContextHolder.clearContext();
		}
	}
}
