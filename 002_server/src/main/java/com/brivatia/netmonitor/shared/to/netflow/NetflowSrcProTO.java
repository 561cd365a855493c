package com.brivatia.netmonitor.shared.to.netflow;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The netflow sources (SRC_HOST) and protocols seen in the last 24 hours.
 */
public class NetflowSrcProTO implements IsSerializable {
	/** Protocol names by IP protocol number. */
	public static final String[] PROTO_TYPES = {"HOPOPT", "ICMP", "IGMP", "GGP", "IPv4", "ST", "TCP",
			"CBT", "EGP", "IGP", "BBN-RCC-MON", "NVP-II", "PUP", "ARGUS", "EMCON", "XNET", "CHAOS", "UDP"};

	private List<String> srcHosts;
	private List<Integer> protocols;

	public NetflowSrcProTO() {
	}

	public List<String> getSrcHosts() {
		return srcHosts;
	}

	public void setSrcHosts(List<String> srcHosts) {
		this.srcHosts = srcHosts;
	}

	public List<Integer> getProtocols() {
		return protocols;
	}

	public void setProtocols(List<Integer> protocols) {
		this.protocols = protocols;
	}
}
