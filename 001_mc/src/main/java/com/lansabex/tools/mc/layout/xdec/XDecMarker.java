package com.lansabex.tools.mc.layout.xdec;

import com.lansabex.tools.mc.geom.Rectangle;

/**
 * A named XDEC marker box of a leaf cell.
 */
public class XDecMarker {
	private String name;
	private Rectangle rectangle;

	public XDecMarker(String name, Rectangle rectangle) {
		this.name = name;
		this.rectangle = rectangle;
	}

	public String getName() {
		return name;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}
}
