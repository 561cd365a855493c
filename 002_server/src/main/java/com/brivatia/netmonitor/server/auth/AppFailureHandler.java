/*
 * Sends a failed login back to login.html. It keeps the locale from the GWT_LOCALE cookie and adds
 * an error flag, which carries the message only for service errors.
 */
package com.brivatia.netmonitor.server.auth;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class AppFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request,
                                        HttpServletResponse response,
                                        AuthenticationException exception) throws IOException, ServletException {
        String locale = getLocale(request);

        String failureUrl = "/login.html";
        // With locale 'en' the URL becomes '/login.html?locale=en&error'; without the cookie it
        // becomes '/login.html?error'.
        if (locale != null) {
            failureUrl += "?locale=" + locale + "&error";
        } else {
            failureUrl += "?error";
        }
        // For a service error the flag gets a value: the message 'No access' yields
        // '...&error=No+access'. Bad credentials keep the bare flag. String.valueOf turns a null
        // message into 'null' instead of throwing.
        if (exception instanceof AuthenticationServiceException) {
             failureUrl = failureUrl + "=" + URLEncoder.encode(String.valueOf(exception.getMessage()), StandardCharsets.UTF_8);
        }
        // The redirect strategy puts the context path in front of this relative URL.
        getRedirectStrategy().sendRedirect(request, response, failureUrl);
    }

    @Nullable
    private String getLocale(HttpServletRequest request) {
        String locale = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // If several GWT_LOCALE cookies arrive, the last one wins; with none the result is
                // null.
                if (cookie.getName().equals("GWT_LOCALE")) {
                    locale = cookie.getValue();
                }
            }
        }
        return locale;
    }

}
