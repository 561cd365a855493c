package com.brivatia.netmonitor.shared.services.check;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a host on a map, summed up from its checks: the tool tip lists the checks'
 * messages, checkValues maps each check id to its last value, image is the picture of the
 * host's first RTSP check that has one.
 */
public class HostCheck implements IsSerializable {

	public enum State implements IsSerializable {
		NOT_CHECKED, SUCCESSFUL, WARNING, WARNING_BY_DEPENDENCY, WARNING_BY_DYNAMIC_IP, FAILED
	}

	private int hostId;
	private State state = State.NOT_CHECKED;
	private String toolTip;
	private HashMap<Integer, String> checkValues = new HashMap<>();
	private String image;

	public HostCheck() {
	}

	public static HostCheck of(int hostId, State state, String toolTip, Map<Integer, String> checkValues, String image) {
		HostCheck hostCheck = new HostCheck();
		hostCheck.hostId = hostId;
		hostCheck.state = state;
		hostCheck.toolTip = toolTip;
		hostCheck.checkValues = new HashMap<>(checkValues);
		hostCheck.image = image;
		return hostCheck;
	}

	public int getHostId() {
		return hostId;
	}

	public State getState() {
		return state;
	}

	public String getToolTip() {
		return toolTip;
	}

	public Map<Integer, String> getCheckValues() {
		return checkValues;
	}

	public String getImage() {
		return image;
	}
}
