/*
 * Holds one check of a host as it travels over GWT RPC: the settings from NM_CHECKS, the
 * comparison that decides success, and the result of the last poll. Every field is a plain value
 * with a getter and setter, and nothing is computed here. Subclasses add their own data, and
 * RTSPCheckTO does so by writing into the uniqueParams map. lastState starts at -1, so a new
 * object reads as not yet checked until a state is set.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.sql.Timestamp;
import java.util.HashMap;

/**
 * A check of a host: its NM_CHECKS row, its parameters and alerts, and its last state.
 */
public class CheckTO implements IsSerializable {
	/**
	 * Key of the NM_CHECKS row; it stays 0 until set, as int fields default to zero.
	 */
	private int check_id;
	/**
	 * HOST_ID of the host this check belongs to.
	 */
	private int host_id;
	/** The kind of check (41: RTSP camera). */
	private int check_type;
	private String address;
	private String description;
	private int check_on;
	private int check_interval;
	private int timeOut;
	/** The poll's value is compared with value by lessMore (0 less, 1 more, 2 equal, 3 out of
	 * intRangeMin..intRangeMax); a failed comparison fails the check. */
	private String value;
	private int lessMore;
	/**
	 * Bounds read only by lessMore 3; with 10 and 20, a poll of 15 lies inside them and 25 lies
	 * outside.
	 */
	private int intRangeMin;
	private int intRangeMax;
	private int paramMode;
	private String units;
	private double minValue;
	private double maxValue;
	private double factorValue;
	/**
	 * Null until set; MeterType has only CHART, stored by its ordinal.
	 */
	private MeterType meterType;
	private Timestamp modified;
	/** From NM_CHECKS_DYN: -1 not checked, 0 failed, 1 successful, 2 failed by dependency. */
	private int lastState = -1;
	private String lastMessage;
	/**
	 * Kept as text, as value is, so it holds whatever text the last poll gave.
	 */
	private String lastValue;
	private Timestamp lastCheckTime;
	/** The parameters of this kind of check and its alerts, by name. */
	private HashMap<String, String> uniqueParams = new HashMap<>();
	/**
	 * Alerts by name; the map starts empty and is null only if setAlerts is given null.
	 */
	private HashMap<String, String> alerts = new HashMap<>();

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public CheckTO() {
	}

	public int getCheck_id() {
		return check_id;
	}

	public void setCheck_id(int check_id) {
		this.check_id = check_id;
	}

	public int getHost_id() {
		return host_id;
	}

	public void setHost_id(int host_id) {
		this.host_id = host_id;
	}

	public int getCheck_type() {
		return check_type;
	}

	public void setCheck_type(int check_type) {
		this.check_type = check_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCheck_on() {
		return check_on;
	}

	public void setCheck_on(int check_on) {
		this.check_on = check_on;
	}

	public int getCheck_interval() {
		return check_interval;
	}

	public void setCheck_interval(int check_interval) {
		this.check_interval = check_interval;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLessMore() {
		return lessMore;
	}

	public void setLessMore(int lessMore) {
		this.lessMore = lessMore;
	}

	public int getIntRangeMin() {
		return intRangeMin;
	}

	public void setIntRangeMin(int intRangeMin) {
		this.intRangeMin = intRangeMin;
	}

	public int getIntRangeMax() {
		return intRangeMax;
	}

	public void setIntRangeMax(int intRangeMax) {
		this.intRangeMax = intRangeMax;
	}

	public int getParamMode() {
		return paramMode;
	}

	public void setParamMode(int paramMode) {
		this.paramMode = paramMode;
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

	public Timestamp getModified() {
		return modified;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public int getLastState() {
		return lastState;
	}

	public void setLastState(int lastState) {
		// The range is not checked, so a value outside -1..2 is stored as given.
		this.lastState = lastState;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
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

	public HashMap<String, String> getUniqueParams() {
		return uniqueParams;
	}

	/**
	 * Keeps the given map itself instead of copying it, so later changes through either reference
	 * show in both; the RTSPCheckTO setters write into whichever map is current.
	 */
	public void setUniqueParams(HashMap<String, String> uniqueParams) {
		this.uniqueParams = uniqueParams;
	}

	public HashMap<String, String> getAlerts() {
		return alerts;
	}

	public void setAlerts(HashMap<String, String> alerts) {
		this.alerts = alerts;
	}
}
