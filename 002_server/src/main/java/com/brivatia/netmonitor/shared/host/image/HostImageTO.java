/*
 * Carries one host type and its icon to and from the GWT client, and HostImages wraps a list of
 * them for MapHostService. The constructor fills the id, the name and both flags. The file name,
 * Base64 data and group name are set afterwards through their setters.
 */
package com.brivatia.netmonitor.shared.host.image;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A host type and its image (a row of HOST_TYPES); data is the image in Base64.
 */
public class HostImageTO implements IsSerializable {
	private int id;
	private String name;
	private boolean userType;
	private boolean customIcon;
	/**
	 * fileName, data and groupName stay null until their setters run.
	 */
	private String fileName;
	private String data;
	private String groupName;

	public HostImageTO() {
	}

	public HostImageTO(int id, String name, boolean userType, boolean customIcon) {
		this.id = id;
		this.name = name;
		this.userType = userType;
		this.customIcon = customIcon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isUserType() {
		return userType;
	}

	public boolean isCustomIcon() {
		return customIcon;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
