package com.lansabex.tools.mc.layout.xdec;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;

/**
 * Place of an XDEC via and the box it is drawn in.
 */
public class XDecGeometry {
	private Point point;
	private Rectangle rectangle;

	public XDecGeometry(Point point, Rectangle rectangle) {
		this.point = point;
		this.rectangle = rectangle;
	}

	public Point getPoint() {
		return point;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}
}
