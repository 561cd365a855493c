/*
 * Carries one received syslog message to the client as an item of SyslogLogsDTO.logs. Fields are
 * set one by one, and nothing is derived from them.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A syslog message received by a monitoring server (LOG_SYSLOG); severity and facility are the
 * syslog codes.
 */
public class LogSyslogTO implements IsSerializable {
	private Date dateTime;
	/**
	 * Sender address as text; LogSyslogFilter.senderIp narrows the records on it.
	 */
	private String senderIp;
	/**
	 * Syslog severity from 0 to 7, where a smaller number is more severe; LogSyslogFilter matches
	 * it exactly.
	 */
	private int severity;
	/**
	 * Syslog facility code, from 0 to 23.
	 */
	private int facility;
	private String source;
	private String messageText;

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public LogSyslogTO() {
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getSenderIp() {
		return senderIp;
	}

	public void setSenderIp(String senderIp) {
		this.senderIp = senderIp;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getFacility() {
		return facility;
	}

	public void setFacility(int facility) {
		this.facility = facility;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
}
