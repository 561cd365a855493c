/*
 * Checks login, session and logout through real HTTP exchanges, with each WebApp instance acting
 * as its own session.
 */
package com.brivatia.netmonitor.server.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.auth.Role;
import com.brivatia.netmonitor.shared.auth.User;
import com.brivatia.netmonitor.shared.services.AuthService;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class AuthTest {

	@Test
	void loginThenGetUserAnswersTheLoginNameAndRole() {
		User user = WebApp.login("admin", "admin").rpc(AuthService.class, "getUser");
		assertEquals("admin", user.getLogin());
		assertEquals("Administrator", user.getRealName());
		assertEquals(Role.ADMIN, user.getRole());

		// A second login in a new session gives role USER.
		assertEquals(Role.USER, WebApp.login("user", "user").<User>rpc(AuthService.class, "getUser").getRole());
	}

	@Test
	void theSessionCookieIsNotSentWithPostsFromOtherSites() {
		HttpResponse<String> answer = new WebApp().postForm("login", "username", "admin", "password", "admin");
		// The first Set-Cookie header of the login answer must carry SameSite=Lax; the headers are
		// shown on failure.
		assertTrue(answer.headers().firstValue("Set-Cookie").orElseThrow().contains("SameSite=Lax"), answer.headers().map().toString());
	}

	@Test
	void wrongPasswordRedirectsToLoginWithErrorEvenAfterAGoodLogin() {
		// A successful login in another session must not make a later wrong password succeed.
		WebApp.admin();
		HttpResponse<String> answer = new WebApp().postForm("login", "username", "admin", "password", "wrong");
		assertEquals(302, answer.statusCode());
		assertTrue(answer.headers().firstValue("Location").orElseThrow().endsWith("/login.html?error"),
				answer.headers().map().toString());
	}

	@Test
	void rpcWithoutLoginIsRefused() {
		// A fresh instance has no session cookie, so the RPC is refused with 401.
		assertEquals(401, new WebApp().rpcRaw("auth", AuthService.class, "getUser").statusCode());
	}

	@Test
	void logoutRedirectsToLoginPageAndEndsTheSession() {
		WebApp app = WebApp.admin();
		HttpResponse<String> answer = app.postForm("logout");
		assertEquals(302, answer.statusCode());
		assertTrue(answer.headers().firstValue("Location").orElseThrow().endsWith("/netmonitor/login.html"));
		// The same client, with its cookies kept, is refused after logout.
		assertEquals(401, app.rpcRaw("auth", AuthService.class, "getUser").statusCode());
	}
}
