/*
 * Carries one map object between server and GWT client. NetMapService saves, updates, resizes,
 * retypes and deletes these objects.
 */
package com.brivatia.netmonitor.shared.services.netmap;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An object on a network map: a host (hostId), an area (areaType) or a line (lineType), known
 * by its uuid.
 */
public class NetMapObject implements IsSerializable {

	/** The shape of an area. */
	public enum AreaType implements IsSerializable {
		RECTANGLE, ROUNDED_RECTANGLE, ELLIPSE
	}

	/** The stroke of a line. */
	public enum LineType implements IsSerializable {
		SOLID, DASHED, DOTTED
	}

	/**
	 * The key by which NetMapService resizes, retypes and deletes an object.
	 */
	private String uuid;
	/**
	 * An Integer rather than an int, so an object that is not a host can hold null here.
	 */
	private Integer hostId;
	private String caption;
	/**
	 * left, top, width, height, widthIcon, heightIcon and lineDirection are the same seven values
	 * that setChangeSizeObject sends after the uuid.
	 */
	private int left;
	private int top;
	private int width;
	private int height;
	/**
	 * The icon size is kept apart from width and height, so the two sizes can differ.
	 */
	private int widthIcon;
	private int heightIcon;
	// направление линии в её прямоугольнике
	private int lineDirection;
	/**
	 * areaType and lineType are null until set. changeAreaType and changeLineType in NetMapService
	 * change only these, by uuid.
	 */
	private AreaType areaType;
	private LineType lineType;

	public NetMapObject() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getHostId() {
		return hostId;
	}

	public void setHostId(Integer hostId) {
		this.hostId = hostId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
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

	public int getWidthIcon() {
		return widthIcon;
	}

	public void setWidthIcon(int widthIcon) {
		this.widthIcon = widthIcon;
	}

	public int getHeightIcon() {
		return heightIcon;
	}

	public void setHeightIcon(int heightIcon) {
		this.heightIcon = heightIcon;
	}

	public int getLineDirection() {
		return lineDirection;
	}

	public void setLineDirection(int lineDirection) {
		this.lineDirection = lineDirection;
	}

	public AreaType getAreaType() {
		return areaType;
	}

	public void setAreaType(AreaType areaType) {
		this.areaType = areaType;
	}

	public LineType getLineType() {
		return lineType;
	}

	public void setLineType(LineType lineType) {
		this.lineType = lineType;
	}
}
