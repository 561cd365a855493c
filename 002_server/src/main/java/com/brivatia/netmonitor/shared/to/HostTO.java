/*
 * Holds one node of the host tree for GWT RPC, with fields copied from the NM_HOSTS columns. Nodes
 * point up through hierarchy and down through children, so a caller that builds the full tree adds
 * each node to its parent's list. The flags are text, not booleans, and must be compared with the
 * database's strings. getDescriptionClear is the only value derived here, and it leaves the stored
 * description unchanged.
 */
package com.brivatia.netmonitor.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the host tree, a row of NM_HOSTS: a host, or a group of hosts (group is set). The
 * fields are named as the columns; hierarchy is the HOST_ID of the parent group (-1 at the root).
 * The flags are stored as the database stores booleans ("-1" or "0", see Utils).
 */
public class HostTO implements IsSerializable {
	private int host_id;
	private String remote_name;
	private String ip;
	private String mac_addr;
	private String map_name;
	private String description;
	private int host_types_type_id;
	private String net_id;
	/**
	 * Starts at -1, so a node whose parent is never set counts as a root.
	 */
	private int hierarchy = -1;
	/**
	 * Holds "-1" or "0" as text, like firstispassed; when unset it is null, which is neither of
	 * the two.
	 */
	private String runfirstonly;
	private String firstispassed;
	private String snmp_agent;
	private String DT_donotalert;
	private String DT1;
	private String DT2;
	private String DT3;
	private String DT4;
	private String DT5;
	private String DT6;
	private String DT7;
	/**
	 * A Java boolean rather than text, and false by default, so a new node counts as a host until
	 * marked as a group.
	 */
	private boolean group;
	// вложенные узлы, заполняются только для полного дерева
	private List<HostTO> children = new ArrayList<>();

	/**
	 * GWT RPC needs this empty constructor to create the object before filling its fields.
	 */
	public HostTO() {
	}

	public int getHost_id() {
		return host_id;
	}

	public void setHost_id(int host_id) {
		this.host_id = host_id;
	}

	public String getRemote_name() {
		return remote_name;
	}

	public void setRemote_name(String remote_name) {
		this.remote_name = remote_name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac_addr() {
		return mac_addr;
	}

	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}

	public String getMap_name() {
		return map_name;
	}

	public void setMap_name(String map_name) {
		this.map_name = map_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getHost_types_type_id() {
		return host_types_type_id;
	}

	public void setHost_types_type_id(int host_types_type_id) {
		this.host_types_type_id = host_types_type_id;
	}

	public String getNet_id() {
		return net_id;
	}

	public void setNet_id(String net_id) {
		this.net_id = net_id;
	}

	public int getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(int hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getRunfirstonly() {
		return runfirstonly;
	}

	public void setRunfirstonly(String runfirstonly) {
		this.runfirstonly = runfirstonly;
	}

	public String getFirstispassed() {
		return firstispassed;
	}

	public void setFirstispassed(String firstispassed) {
		this.firstispassed = firstispassed;
	}

	public String getSnmp_agent() {
		return snmp_agent;
	}

	public void setSnmp_agent(String snmp_agent) {
		this.snmp_agent = snmp_agent;
	}

	public String getDT_donotalert() {
		return DT_donotalert;
	}

	public void setDT_donotalert(String DT_donotalert) {
		this.DT_donotalert = DT_donotalert;
	}

	public String getDT1() {
		return DT1;
	}

	public void setDT1(String DT1) {
		this.DT1 = DT1;
	}

	public String getDT2() {
		return DT2;
	}

	public void setDT2(String DT2) {
		this.DT2 = DT2;
	}

	public String getDT3() {
		return DT3;
	}

	public void setDT3(String DT3) {
		this.DT3 = DT3;
	}

	public String getDT4() {
		return DT4;
	}

	public void setDT4(String DT4) {
		this.DT4 = DT4;
	}

	public String getDT5() {
		return DT5;
	}

	public void setDT5(String DT5) {
		this.DT5 = DT5;
	}

	public String getDT6() {
		return DT6;
	}

	public void setDT6(String DT6) {
		this.DT6 = DT6;
	}

	public String getDT7() {
		return DT7;
	}

	public void setDT7(String DT7) {
		this.DT7 = DT7;
	}

	/** The description without markup and line breaks, for use inside other texts. */
	public String getDescriptionClear() {
		// First removes every <...> tag, then replaces each run of line breaks, together with the
		// spaces around it, by one space, then trims. For example, "<b>Core</b>\r\n  switch "
		// gives "Core switch". A lone "<" with no closing ">" is kept, and a null description
		// returns null instead of throwing.
		return description == null ? null : description.replaceAll("<[^>]*>", "").replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public List<HostTO> getChildren() {
		return children;
	}

	public void setChildren(List<HostTO> children) {
		// Keeps the given list itself, so changes made through the caller's reference show here;
		// passing null makes getChildren return null.
		this.children = children;
	}
}
