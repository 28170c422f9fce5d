/*
 * Float 2D point that can be mirrored or rotated about the origin by an orientation code, then
 * optionally shifted.
 */
package com.lansabex.tools.mc.cpsg;

import java.awt.geom.AffineTransform;

public class Point {
	private float x;
	private float y;
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public Point(Point p) {
		this.x = p.x;
		this.y = p.y;
	}
	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Only the linear terms of the matrix matter, because none of these transforms has a
	 * translation. An unknown code prints a message and leaves the point unchanged.
	 */
	public Point transform(String orient) {
		AffineTransform t = null;
		if (orient.equals("R0")) {
			t = AffineTransform.getScaleInstance(1, 1);
		}
		else if (orient.equals("MX")) {
			t = AffineTransform.getScaleInstance(1, -1);	// (x, -y)
		}
		else if (orient.equals("MY")) {
			t = AffineTransform.getScaleInstance(-1, 1);	// (-x, y)
		}
		else if (orient.equals("R90")) {
			// A quarter turn counterclockwise: (1, 2) becomes roughly (-2, 1), because cos(pi/2)
			// is not exactly zero in double.
			t = AffineTransform.getRotateInstance(Math.PI / 2);	//  unit: radians
		}
		else if (orient.equals("R180")) {
			t = AffineTransform.getRotateInstance(Math.PI);
		}
		else {
			System.out.println("[NOT PROCESSING] Transform " + orient + " for point");
			t = new AffineTransform();
		}
		return new Point((float)(t.getScaleX() * x + t.getShearX() * y + t.getTranslateX()), 
				 		 (float)(t.getShearY() * x + t.getScaleY() * y + t.getTranslateY()));
	}
	
	/**
	 * The orientation is applied first, and the shift is added afterwards.
	 */
	public Point transform(String orient, Point shiftPoint) {
		Point p = this.transform(orient);
		return new Point(p.x + shiftPoint.x, p.y + shiftPoint.y);
	}
	
	/**
	 * Values are rounded to four decimals, so points closer than that can produce the same key.
	 */
	public String toStringAsKey() {
		return String.format("x=%.4f_y=%.4f", this.x, this.y);
	}
}
