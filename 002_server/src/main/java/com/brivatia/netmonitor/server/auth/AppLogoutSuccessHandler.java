/*
 * Handles the end of a logout. It logs who left and from which host, then redirects to the login
 * page. The locale in the redirect comes from the user's GWT_LOCALE cookie.
 */
package com.brivatia.netmonitor.server.auth;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class AppLogoutSuccessHandler implements LogoutSuccessHandler {

    private static final Logger log = LogManager.getLogger(AppLogoutSuccessHandler.class.getName());

    @Override
    public void onLogoutSuccess(HttpServletRequest request,
                                HttpServletResponse response,
                                Authentication authentication) throws IOException {
        // authentication is null when the request had no logged-in user, and then only the host is
        // logged.
        if (authentication != null) {
            Date date = new Date();
            // 'kk' counts hours from 1 to 24, so five minutes past midnight prints as 24:05:00,
            // not 00:05:00.
            SimpleDateFormat formatForDateNow = new SimpleDateFormat("yyyy.MM.dd kk:mm:ss");
            log.info("LOGOUT: User name: {} User host: {} Logout date: {}"
                    , authentication.getPrincipal()
                    , request.getRemoteHost()
                    , formatForDateNow.format(date));
        } else {
            log.info("LOGOUT: User host: {}", request.getRemoteHost());
        }
        String locale = getLocale(request);
        // response.sendRedirect uses the path as given, so this path names the /netmonitor prefix
        // itself. The login handlers instead rely on their redirect strategy to add it.
        String loginUrl = "/netmonitor/login.html";
        if (locale != null) {
            loginUrl += "?locale=" + locale;
        }
        response.setStatus(HttpStatus.OK.value());
        response.sendRedirect(loginUrl);
    }

    @Nullable
    private String getLocale(HttpServletRequest request) {
        String locale = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Same cookie lookup as in AppFailureHandler: the last GWT_LOCALE cookie wins, and
                // none gives null.
                if (cookie.getName().equals("GWT_LOCALE")) {
                    locale = cookie.getValue();
                }
            }
        }
        return locale;
    }

}
