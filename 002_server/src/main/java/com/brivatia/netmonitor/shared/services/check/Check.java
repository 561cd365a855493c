package com.brivatia.netmonitor.shared.services.check;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A check as the maps show it: its type, its host and the last state, message and value the
 * monitoring service stored in NM_CHECKS_DYN.
 */
public class Check implements IsSerializable {

	/**
	 * The states of NM_CHECKS_DYN.LASTSTATE, by their stored value; NOT_CHECKED when the check
	 * has no state yet.
	 */
	public enum State implements IsSerializable {
		FAILED, SUCCESSFUL, FAILED_BY_DEPENDENCY, FAILED_BY_DYNAMIC_IP, NOT_CHECKED
	}

	private int id;
	private int hostId;
	private int type;
	private State state = State.NOT_CHECKED;
	private String lastMessage = "";
	private String lastValue;

	public Check() {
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

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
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
}
