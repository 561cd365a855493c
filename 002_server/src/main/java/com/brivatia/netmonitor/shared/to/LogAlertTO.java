/*
 * Carries one alert log record to the client as an item of AlertLogsDTO.logs. All fields are plain
 * values set one by one, and nothing is derived from them.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A record of the alert log (LOG_ALERT); serverName is the SERVERS name of its NET_ID.
 */
public class LogAlertTO implements IsSerializable {
	private String hostName;
	private String hostAddr;
	/**
	 * A java.util.Date, which GWT RPC can carry; the inclusive dates of LogAlertFilter are
	 * compared with this value.
	 */
	private Date dateTime;
	private String message;
	private String serverName;
	/**
	 * An int, so it reads 0 when no type was set.
	 */
	private int checkTypeId;

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public LogAlertTO() {
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostAddr() {
		return hostAddr;
	}

	public void setHostAddr(String hostAddr) {
		this.hostAddr = hostAddr;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getCheckTypeId() {
		return checkTypeId;
	}

	public void setCheckTypeId(int checkTypeId) {
		this.checkTypeId = checkTypeId;
	}
}
