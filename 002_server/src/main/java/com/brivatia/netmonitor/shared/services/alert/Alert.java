/*
 * Carries one alert row to the GWT client. AlertService returns lists of these for its line,
 * audio, event and text alert calls.
 */
package com.brivatia.netmonitor.shared.services.alert;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * An alert of the ALERTS table for the client: a line colour (actionID 3, 4, 5), a sound (1), an
 * event (6) or a text (0).
 */
public class Alert implements IsSerializable {
	/**
	 * Holds the kind of alert, using the codes in the class comment. Nothing in this class checks
	 * that a value is one of those codes.
	 */
	private int actionID;
	private int netID;
	/**
	 * The int, the boolean and the two text fields have no fixed meaning inside this class. They
	 * default to 0, false and null until set.
	 */
	private int intParam;
	private boolean boolParam;
	private String textParam1;
	private String textParam2;
	private Date timeStamp;
	private String serverName;

	public Alert() {
	}

	public int getActionID() {
		return actionID;
	}

	public void setActionID(int actionID) {
		this.actionID = actionID;
	}

	public int getNetID() {
		return netID;
	}

	public void setNetID(int netID) {
		this.netID = netID;
	}

	public int getIntParam() {
		return intParam;
	}

	public void setIntParam(int intParam) {
		this.intParam = intParam;
	}

	public boolean isBoolParam() {
		return boolParam;
	}

	public void setBoolParam(boolean boolParam) {
		this.boolParam = boolParam;
	}

	public String getTextParam1() {
		return textParam1;
	}

	public void setTextParam1(String textParam1) {
		this.textParam1 = textParam1;
	}

	public String getTextParam2() {
		return textParam2;
	}

	public void setTextParam2(String textParam2) {
		this.textParam2 = textParam2;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
