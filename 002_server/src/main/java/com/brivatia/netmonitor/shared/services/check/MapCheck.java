package com.brivatia.netmonitor.shared.services.check;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The current colour of the map lines bound to a check, as "#rrggbb".
 */
public class MapCheck implements IsSerializable {
	private int checkId;
	private String color;

	public MapCheck() {
	}

	public MapCheck(int checkId, String color) {
		this.checkId = checkId;
		this.color = color;
	}

	public int getCheckId() {
		return checkId;
	}

	public String getColor() {
		return color;
	}
}
