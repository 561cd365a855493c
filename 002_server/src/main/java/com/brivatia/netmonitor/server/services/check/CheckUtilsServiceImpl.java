/*
 * Serves a GWT RPC call that fetches a URL on behalf of a JSON check and returns the response body
 * as text. Each call builds its own OkHttp client from the check's settings: timeout, optional
 * HTTP or SOCKS proxy with optional basic proxy credentials, GET or POST, and optional basic
 * authorization. Failures do not throw to the caller; they come back as strings beginning with
 * "error: ".
 */
package com.brivatia.netmonitor.server.services.check;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.brivatia.netmonitor.shared.services.check.CheckUtilsService;
import com.brivatia.netmonitor.shared.to.JsonCheckTO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class CheckUtilsServiceImpl extends RemoteServiceServlet implements CheckUtilsService {
    @Override
    public String getJsonFromURL(JsonCheckTO check) {
        try {
            // The single timeout value in milliseconds is applied separately to connecting,
            // writing and reading, so a slow response can take longer than it in total.
            OkHttpClient.Builder okBuilder = new OkHttpClient
                    .Builder()
                    .connectTimeout(check.getTimeOut(), TimeUnit.MILLISECONDS)
                    .writeTimeout(check.getTimeOut(), TimeUnit.MILLISECONDS)
                    .readTimeout(check.getTimeOut(), TimeUnit.MILLISECONDS);


            if (check.isProxyEnable()) {
                InetSocketAddress proxyAddr = new InetSocketAddress(check.getProxyAddr(), check.getProxyPort());
                // Proxy type 0 selects an HTTP proxy, and any other value selects SOCKS.
                Proxy proxy = new Proxy(check.getProxyType() == 0 ? Proxy.Type.HTTP : Proxy.Type.SOCKS, proxyAddr);

                // OkHttp calls this only after the proxy answers with an authentication challenge.
                // It replays the original request with a Proxy-Authorization header when the check
                // requires proxy authentication.
                Authenticator proxyAuthenticator = new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        String credential = Credentials.basic(check.getProxyUsername(), check.getProxyPassword());
                        Request.Builder builder = response.request().newBuilder();
                        if (check.isNeedProxyAuth()) {
                            builder = builder.header("Proxy-Authorization", credential);
                        }
                        // null gives up: without credentials the proxy would refuse each retry
                        return check.isNeedProxyAuth() ? builder.build() : null;
                    }
                };

                okBuilder = okBuilder.proxy(proxy).proxyAuthenticator(proxyAuthenticator);
            }

            OkHttpClient client = okBuilder.build();
            Request.Builder reqBuilder = new Request.Builder().url(check.getURL())
                    .addHeader("cache-control", "no-cache");

            // Request type 0 means GET. Any other value sends a POST whose body is the check's
            // post parameters, or an empty body when they are null.
            if (check.getRequestType() == 0) {
                reqBuilder = reqBuilder.get();
            } else {
                reqBuilder = reqBuilder.post(RequestBody.create(check.getPostParams() == null ? "" : check.getPostParams(), MediaType.parse("text")));
            }

            // Adds basic credentials for the target server itself, separate from the proxy
            // credentials above.
            if (check.isNeedAuth()) {
                String credential = Credentials.basic(check.getUsername(), check.getPassword());
                reqBuilder = reqBuilder.addHeader("Authorization", credential);
            }


            Request request = reqBuilder.build();

            Response response = client.newCall(request).execute();

            // Only status 200 counts as success. Any other code, redirects that OkHttp did not
            // follow included, is reported as an error string with the code and reason phrase.
            if (response.code() == 200) {
                String body = response.body().string();
                response.body().close();
                return body;
            } else {
                response.close();
                return "error: HTTP status: " + response.code() + " " + response.message();
            }
        } catch (Exception e) {
            // Any exception, timeouts included, is logged to stderr and turned into an "error: "
            // string with the exception message.
            System.err.println("Failed scraping");
            e.printStackTrace();
            return "error: " + e.getMessage();
        }
    }
}
