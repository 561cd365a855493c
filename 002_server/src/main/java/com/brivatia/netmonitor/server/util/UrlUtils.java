/*
 * Swaps only the host of a URL string, using Spring's UriComponentsBuilder, and keeps the rest of
 * the URL as parsed.
 */
package com.brivatia.netmonitor.server.util;

import lombok.extern.java.Log;

import org.springframework.web.util.UriComponentsBuilder;

@Log
public class UrlUtils {

    public static String urlWithHostName(String url, String hostName) {
        String urlNew = url;
        // Null or empty input for either argument returns url unchanged.
        if (hostName == null || hostName.isEmpty() || url == null || url.isEmpty()) {
            return url;
        }
        try {
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
            urlNew = builder
                .host(hostName)
                .build(false)
                .toUriString();

        } catch (Exception e) {
            // On failure the original url is returned, because urlNew starts as url.
            e.printStackTrace();
        }

        return urlNew;
    }
}
