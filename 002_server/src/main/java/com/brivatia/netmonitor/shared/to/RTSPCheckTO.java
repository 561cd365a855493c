package com.brivatia.netmonitor.shared.to;

import com.brivatia.netmonitor.shared.Utils;

/**
 * An RTSP camera check: the stream URL, seconds to read it, and whether to read it with FFmpeg
 * and keep a picture, kept as the check's unique params.
 */
public class RTSPCheckTO extends CheckTO {
	public static final int TYPE = 41;

	public RTSPCheckTO() {
		setCheck_type(TYPE);
	}

	public void setRtspUrl(String rtspUrl) {
		getUniqueParams().put("RTSP_URL", rtspUrl);
	}

	public void setRtspTime(int rtspTime) {
		getUniqueParams().put("RTSP_TIME", String.valueOf(rtspTime));
	}

	public void setUseFFMpeg(boolean useFFMpeg) {
		getUniqueParams().put("USE_FFMPEG", Utils.boolToStr(useFFMpeg));
	}

	public void setGetImage(boolean getImage) {
		getUniqueParams().put("GET_IMAGE", Utils.boolToStr(getImage));
	}
}
