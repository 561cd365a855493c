package com.brivatia.netmonitor.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Groups of SETTINGS_PARAMS rows; the name is stored as KEY_TYPE.
 */
public enum SettingsKeysType implements IsSerializable {
	trap, syslog
}
