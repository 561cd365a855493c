/*
 * GWT RPC call that tells the client who is logged in. It reads the current Spring Security
 * authentication and returns a User with login, display name and role. For any caller whose role
 * is not ANONYMOUS it also logs a LOGIN line with the host and time.
 */
package com.brivatia.netmonitor.server.auth;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.auth.Role;
import com.brivatia.netmonitor.shared.auth.User;
import com.brivatia.netmonitor.shared.services.AuthService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthServiceImpl extends RemoteServiceServlet implements AuthService {

	private static final Logger log = LogManager.getLogger(AuthServiceImpl.class.getName());

	@Override
	public User getUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null) {
			// An empty User is returned when the security context holds no authentication.
			return new User();
		}
		String username = (String) authentication.getPrincipal();
		Role role = AppAuthenticationProvider.getRole(authentication.getAuthorities());
		String realName = null;
		// Only tokens built by AppAuthenticationProvider carry a real name; for any other token it
		// stays null.
		if (authentication instanceof AuthenticationUser) {
			realName = ((AuthenticationUser) authentication).getRealName();
		}
		// The LOGIN line is written on every call of getUser by a signed-in user, not once per
		// login. It needs the current RPC request to get the host.
		if (role != Role.ANONYMOUS) {
			Date date = new Date();
			SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyy.MM.dd kk:mm:ss");
			log.info("LOGIN: User name: {} User host: {} Login date: {}"
					, username
					, getThreadLocalRequest().getRemoteHost()
					, formatForDateNow.format(date));
		}
		return new User(username, realName, role);
	}

}
