/*
 * Configures Spring Security for the server. Static files and the GWT pages are open to all, every
 * other request must be authenticated, and the application's own handlers take over login, logout
 * and failures. The component scan over the server package finds those handlers and
 * CustomSessionFilter. AppAuthenticationProvider is declared here as a bean.
 */
package com.brivatia.netmonitor.server.security;

import com.brivatia.netmonitor.server.auth.AppAuthenticationProvider;
import com.brivatia.netmonitor.server.auth.AppFailureHandler;
import com.brivatia.netmonitor.server.auth.AppLogoutSuccessHandler;
import com.brivatia.netmonitor.server.auth.AppSuccessHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity
@ComponentScan("com.brivatia.netmonitor.server")
public class SecurityConfig {
	/**
	 * Injected through the constructor and wired into form login and logout below.
	 */
	private final AppSuccessHandler successHandler;
	private final AppFailureHandler failureHandler;
	private final AppLogoutSuccessHandler logoutSuccessHandler;

	public SecurityConfig(
			AppSuccessHandler successHandler,
			AppFailureHandler failureHandler,
			AppLogoutSuccessHandler logoutSuccessHandler) {
		this.successHandler = successHandler;
		this.failureHandler = failureHandler;
		this.logoutSuccessHandler = logoutSuccessHandler;
	}


	/**
	 * Builds the filter chain. Form login posts to /login, which Spring Security processes itself,
	 * while /login.html is only the page shown. A request to any other protected URL without
	 * authentication gets a bare 401 from HttpStatusEntryPoint instead of a redirect. Logout at
	 * /logout invalidates the session and deletes the JSESSIONID cookie before the success handler
	 * runs. maximumSessions(-1) lets one user hold any number of concurrent sessions.
	 */
	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
		// No CSRF token: the GWT client sends none. Cross-site posts carry no session, since the
		// session cookie is SameSite=Lax (web.xml), and GWT-RPC calls need the X-GWT-Permutation
		// header, which another site's page can't set.
		http.csrf(csrf -> csrf.disable())
				.authorizeHttpRequests(auth -> auth
						.requestMatchers("/resources/**", "/js/**", "/",
								"/netmonitor/", "/netmonitor/**", "/login.html",
								"/netmonitor.html",
								"/favicon.ico").permitAll()
						.anyRequest().authenticated())
				.formLogin(form -> form
						.loginPage("/login.html")
						.loginProcessingUrl("/login")
						.successHandler(successHandler)
						.failureHandler(failureHandler)
						.permitAll()
				)
				.logout(logout -> logout
						.logoutUrl("/logout")
						.logoutSuccessHandler(logoutSuccessHandler)
						.invalidateHttpSession(true)
						.deleteCookies("JSESSIONID")
				)
				// Настройка обработки ошибок 401
				.exceptionHandling(ex -> ex
						.authenticationEntryPoint(
								new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)
						)
				)
				// Управление сессией
				.sessionManagement(session -> session
						.sessionConcurrency(conc -> conc
								.maximumSessions(-1) // Без ограничений
						)
				);

		return http.build();
	}

	/**
	 * Exposes the AuthenticationManager built by Spring's AuthenticationConfiguration as a bean
	 * that other components can inject.
	 */
	@Bean
	public AuthenticationManager authenticationManager(
			AuthenticationConfiguration config) throws Exception {
		return config.getAuthenticationManager();
	}

	/**
	 * Declares the application's authentication provider. DbConnection also calls
	 * AppAuthenticationProvider.getRole to map authorities to a database role.
	 */
	@Bean
	public AppAuthenticationProvider authenticationProvider() {
		return new AppAuthenticationProvider();
	}
}
