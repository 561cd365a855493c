package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A check that was down in a period: how many times and for how many seconds in all.
 */
public class DownCheckTO implements IsSerializable {
	private int check_id;
	private int downCount;
	private long downTime;

	public DownCheckTO() {
	}

	public DownCheckTO(int check_id, int downCount, long downTime) {
		this.check_id = check_id;
		this.downCount = downCount;
		this.downTime = downTime;
	}

	public int getCheck_id() {
		return check_id;
	}

	public int getDownCount() {
		return downCount;
	}

	public long getDownTime() {
		return downTime;
	}
}
