package com.brivatia.netmonitor.shared.to;

/**
 * A check that reads JSON from a URL (GET, or POST of postParams when requestType is 1), with
 * basic authentication and an HTTP (proxyType 0) or SOCKS proxy.
 */
public class JsonCheckTO extends CheckTO {
	private String URL;
	private int requestType;
	private String postParams;
	private boolean needAuth;
	private String username;
	private String password;
	private boolean proxyEnable;
	private String proxyAddr;
	private int proxyPort;
	private int proxyType;
	private boolean needProxyAuth;
	private String proxyUsername;
	private String proxyPassword;

	public JsonCheckTO() {
	}

	public String getURL() {
		return URL;
	}

	public int getRequestType() {
		return requestType;
	}

	public String getPostParams() {
		return postParams;
	}

	public boolean isNeedAuth() {
		return needAuth;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isProxyEnable() {
		return proxyEnable;
	}

	public String getProxyAddr() {
		return proxyAddr;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public int getProxyType() {
		return proxyType;
	}

	public boolean isNeedProxyAuth() {
		return needProxyAuth;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}
}
