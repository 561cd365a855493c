package com.brivatia.netmonitor.shared.services.check;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An RTSP camera check with the last picture the monitoring service took, Base64-encoded (null
 * when it has none).
 */
public class RTSPCheck implements IsSerializable {
	private int id;
	private int hostId;
	private String rtspUrl;
	private String image;

	public RTSPCheck() {
	}

	public RTSPCheck(int id, int hostId, String rtspUrl, String image) {
		this.id = id;
		this.hostId = hostId;
		this.rtspUrl = rtspUrl;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public int getHostId() {
		return hostId;
	}

	public String getRtspUrl() {
		return rtspUrl;
	}

	public String getImage() {
		return image;
	}
}
