/*
 * After a successful login, sends the browser to the page stored in the href cookie. It falls back
 * to '/' when the cookie is absent or points to another host. isLocalTarget decides which
 * addresses count as local.
 */
package com.brivatia.netmonitor.server.auth;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.jetbrains.annotations.Nullable;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class AppSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        String href = getHref(request);
        if (href == null) {
            href = "/";
        }
        getRedirectStrategy().sendRedirect(request, response, href);
    }

    @Nullable
    private String getHref(HttpServletRequest request) {
        String href = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("href")) {
                    try {
                        // The cookie holds a URL-encoded address, and a later href cookie
                        // overrides an earlier one.
                        href = URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }
        // A target that fails isLocalTarget is dropped, and handle then redirects to '/'.
        if (href != null && !isLocalTarget(request, href)) {
            href = null;
        }
        return href;
    }

    private boolean isLocalTarget(HttpServletRequest request, String href) {
        try {
            URI uri = new URI(href);
            // A path with no scheme and no authority, such as '/netmonitor/map', is accepted. The
            // '//' test rejects a value such as '///x', which parses without an authority but
            // starts like a network-path reference.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return !href.startsWith("//");
            }
            String scheme = uri.getScheme();
            return scheme != null
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            // Text that is not a valid URI, such as one containing a space, is rejected.
            return false;
        }
    }

}
