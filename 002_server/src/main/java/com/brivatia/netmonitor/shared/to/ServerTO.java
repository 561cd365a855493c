package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A monitoring server (a row of SERVERS); its NET_ID is the net id of its hosts.
 */
public class ServerTO implements IsSerializable {
	private int netId;
	private String serverName;
	private boolean disableAlert;

	public ServerTO() {
	}

	public int getNetId() {
		return netId;
	}

	public void setNetId(int netId) {
		this.netId = netId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean isDisableAlert() {
		return disableAlert;
	}

	public void setDisableAlert(boolean disableAlert) {
		this.disableAlert = disableAlert;
	}
}
