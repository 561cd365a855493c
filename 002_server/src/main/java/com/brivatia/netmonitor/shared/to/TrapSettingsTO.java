package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * SNMP trap receiver settings (SETTINGS_PARAMS rows of KEY_TYPE 'trap'): on or off, UDP port, days records are kept.
 */
public class TrapSettingsTO implements IsSerializable {
	private boolean enabled;
	private int port;
	private int storeDays;

	public TrapSettingsTO() {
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
