package com.brivatia.netmonitor.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Язык интерфейса, как он хранится в SETTINGS.LANG (RU по умолчанию).
 */
public enum Lang implements IsSerializable {
	RU, EN
}
