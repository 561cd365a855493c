/*
 * Wraps the whole list of host type images as one serializable value for
 * MapHostService.getHostImages and saveHostImageToDB.
 */
package com.brivatia.netmonitor.shared.host.image;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * All host type images, replaced as a whole.
 */
public class HostImages implements IsSerializable {
	/**
	 * The list starts empty rather than null, and setHostImageTOS keeps the caller's list itself.
	 */
	private List<HostImageTO> hostImageTOS = new ArrayList<>();

	public HostImages() {
	}

	public List<HostImageTO> getHostImageTOS() {
		return hostImageTOS;
	}

	public void setHostImageTOS(List<HostImageTO> hostImageTOS) {
		this.hostImageTOS = hostImageTOS;
	}
}
