/*
 * Carries one check to the GWT client for a dashboard meter. MapCheckService returns lists of
 * these, looked up by host ids or by check ids. Every field is filled through a setter after the
 * no-argument constructor runs.
 */
package com.brivatia.netmonitor.shared.services.check;

import com.brivatia.netmonitor.shared.to.MeterType;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.sql.Timestamp;

/**
 * A check as a dashboard meter shows it: its scale and units, and its last state and value.
 */
public class DashboardCheck implements IsSerializable {
	private int id;
	private int hostId;
	private int type;
	private String description;
	private String units;
	/**
	 * minValue and maxValue bound the meter scale. Both default to 0.0, so an unset pair gives a
	 * range from 0 to 0.
	 */
	private double minValue;
	private double maxValue;
	private double factorValue;
	private MeterType meterType;
	/**
	 * Reuses Check.State, so a dashboard meter and a map check share the same state values. The
	 * state starts as NOT_CHECKED.
	 */
	private Check.State state = Check.State.NOT_CHECKED;
	/**
	 * Kept as a String rather than a number, so it has to be parsed before it can be placed
	 * between minValue and maxValue.
	 */
	private String lastValue;
	/**
	 * A java.sql.Timestamp, which is a subclass of java.util.Date. It is null until set.
	 */
	private Timestamp lastCheckTime;

	public DashboardCheck() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getFactorValue() {
		return factorValue;
	}

	public void setFactorValue(double factorValue) {
		this.factorValue = factorValue;
	}

	public MeterType getMeterType() {
		return meterType;
	}

	public void setMeterType(MeterType meterType) {
		this.meterType = meterType;
	}

	public Check.State getState() {
		return state;
	}

	public void setState(Check.State state) {
		this.state = state;
	}

	public String getLastValue() {
		return lastValue;
	}

	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}

	public Timestamp getLastCheckTime() {
		return lastCheckTime;
	}

	public void setLastCheckTime(Timestamp lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}
}
