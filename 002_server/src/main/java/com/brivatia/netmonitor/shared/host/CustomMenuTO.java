/*
 * Carries one host-menu command between server and GWT client: its caption, command and
 * parameters, plus the flags and host types that decide where the command shows.
 * MapHostService.getCustomMenu returns a list of these, and saveCustomMenu takes a list back.
 */
package com.brivatia.netmonitor.shared.host;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user command of the host menu (a row of CUSTOM_MENU).
 */
public class CustomMenuTO implements IsSerializable {
	private String caption;
	private String command;
	private String params;
	/**
	 * None of these fields has a setter, so a changed entry has to be built again through the
	 * six-argument constructor.
	 */
	private boolean adminOnly;
	private boolean showInWeb;
	// типы хостов, для которых показывается пункт меню
	private String hostTypes;

	public CustomMenuTO() {
	}

	public CustomMenuTO(String caption, String command, String params, boolean adminOnly, boolean showInWeb, String hostTypes) {
		this.caption = caption;
		this.command = command;
		this.params = params;
		this.adminOnly = adminOnly;
		this.showInWeb = showInWeb;
		this.hostTypes = hostTypes;
	}

	public String getCaption() {
		return caption;
	}

	public String getCommand() {
		return command;
	}

	public String getParams() {
		return params;
	}

	public boolean isAdminOnly() {
		return adminOnly;
	}

	public boolean isShowInWeb() {
		return showInWeb;
	}

	public String getHostTypes() {
		return hostTypes;
	}
}
