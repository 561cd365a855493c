package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Which syslog records to read: each field that is set (not null or empty) narrows them. Dates
 * are inclusive; severity is the exact code; messageText is a part of the text, any case.
 */
public class LogSyslogFilter implements IsSerializable {
	private Date dateFrom;
	private Date dateTo;
	private String senderIp;
	private String serverName;
	private Integer severity;
	private String messageText;

	public LogSyslogFilter() {
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public String getSenderIp() {
		return senderIp;
	}

	public void setSenderIp(String senderIp) {
		this.senderIp = senderIp;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public Integer getSeverity() {
		return severity;
	}

	public void setSeverity(Integer severity) {
		this.severity = severity;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
}
