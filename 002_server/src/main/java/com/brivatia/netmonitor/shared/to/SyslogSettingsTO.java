package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Syslog receiver settings (SETTINGS_PARAMS rows of KEY_TYPE 'syslog'): on or off, UDP port, days records are kept.
 */
public class SyslogSettingsTO implements IsSerializable {
	private boolean enabled;
	private int port;
	private int storeDays;

	public SyslogSettingsTO() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getStoreDays() {
		return storeDays;
	}

	public void setStoreDays(int storeDays) {
		this.storeDays = storeDays;
	}
}
