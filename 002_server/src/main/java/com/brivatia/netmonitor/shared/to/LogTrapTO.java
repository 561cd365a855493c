/*
 * Carries one received SNMP trap to the client as an item of TrapLogsDTO.logs, as plain settable
 * fields with nothing derived.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * An SNMP trap received by a monitoring server (LOG_TRAP).
 */
public class LogTrapTO implements IsSerializable {
	private Date dateTime;
	private String destIp;
	private String senderIp;
	/**
	 * Enterprise OID as text; together with generic and specific, it names the trap in SNMPv1
	 * form.
	 */
	private String enterprise;
	/**
	 * SNMPv1 generic trap code from 0 to 6; 6 means enterpriseSpecific, and only then does
	 * specific carry the meaning.
	 */
	private int generic;
	private int specific;
	/**
	 * The sender's sysUpTime, kept in a long because SNMP TimeTicks are unsigned 32-bit and can
	 * exceed the int range.
	 */
	private long uptime;
	/**
	 * All trap variables as one text; LogTrapFilter searches it for a part of the text, in any
	 * case.
	 */
	private String varList;

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public LogTrapTO() {
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getDestIp() {
		return destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public String getSenderIp() {
		return senderIp;
	}

	public void setSenderIp(String senderIp) {
		this.senderIp = senderIp;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public int getGeneric() {
		return generic;
	}

	public void setGeneric(int generic) {
		this.generic = generic;
	}

	public int getSpecific() {
		return specific;
	}

	public void setSpecific(int specific) {
		this.specific = specific;
	}

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	public String getVarList() {
		return varList;
	}

	public void setVarList(String varList) {
		this.varList = varList;
	}
}
