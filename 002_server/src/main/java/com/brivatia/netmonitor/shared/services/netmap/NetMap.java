package com.brivatia.netmonitor.shared.services.netmap;

/**
 * A network map: its size, and whether it has a background image (served by
 * NetMapBackgroundImageServlet).
 */
public class NetMap extends NetMapBase {
	private int width;
	private int height;
	private boolean backgroundImage;

	public NetMap() {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(boolean backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
}
