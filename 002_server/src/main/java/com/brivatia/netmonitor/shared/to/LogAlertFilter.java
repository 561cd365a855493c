package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Which records of the alert log to read: each field that is set (not null or empty) narrows
 * them. Dates are inclusive; message is a part of the text, any case.
 */
public class LogAlertFilter implements IsSerializable {
	private Date dateFrom;
	private Date dateTo;
	private String hostName;
	private String serverName;
	private String message;

	public LogAlertFilter() {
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

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
