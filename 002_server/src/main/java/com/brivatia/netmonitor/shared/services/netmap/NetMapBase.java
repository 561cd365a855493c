package com.brivatia.netmonitor.shared.services.netmap;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A network map in the list of maps: its id and name.
 */
public class NetMapBase implements IsSerializable {
	private int id;
	private String name;

	public NetMapBase() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
