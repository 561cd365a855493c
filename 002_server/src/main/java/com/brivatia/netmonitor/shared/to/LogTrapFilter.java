package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Which trap records to read: each field that is set (not null or empty) narrows them. Dates are
 * inclusive; varList is a part of the variables' text, any case.
 */
public class LogTrapFilter implements IsSerializable {
	private Date dateFrom;
	private Date dateTo;
	private String senderIp;
	private String serverName;
	private String varList;

	public LogTrapFilter() {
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

	public String getVarList() {
		return varList;
	}

	public void setVarList(String varList) {
		this.varList = varList;
	}
}
