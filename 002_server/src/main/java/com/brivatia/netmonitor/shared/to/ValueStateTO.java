package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.sql.Timestamp;

/**
 * One point of a chart: the time, the value and the state of the check then (as RT_STATS.STATUS:
 * -1 not checked, 0 failed, 1 successful, 2 failed by dependency).
 */
public class ValueStateTO implements IsSerializable {
	public static final int GAP = -1;
	public static final int FAILED = 0;
	public static final int GOOD = 1;

	private Timestamp timestamp;
	private double value;
	private int state;

	public ValueStateTO() {
	}

	public ValueStateTO(Timestamp timestamp, double value, int state) {
		this.timestamp = timestamp;
		this.value = value;
		this.state = state;
	}

	/** A successful point, e.g. the start of a downtime with its length in seconds. */
	public static ValueStateTO good(Timestamp timestamp, long value) {
		return new ValueStateTO(timestamp, value, GOOD);
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public double getValue() {
		return value;
	}

	/** A failed point: black on the charts. */
	public boolean isBlack() {
		return state == FAILED;
	}

	/** No check was made then. */
	public boolean isGap() {
		return state == GAP;
	}
}
