package com.lansabex.tools.mc.cpsg;

import java.util.Locale;

// a wire of net between a pin (start) and the pin it is connected to (dest)
// direction "horizontal": start lies on a right edge, dest on a left edge; "vertical": top and bottom edges
public class Wire {
	private Point startPoint;
	private Point destPoint;
	private String net;
	
	public Wire(Point startPoint, Point destPoint, String net) {
		this.startPoint = startPoint;
		this.destPoint = destPoint;
		this.net = net;
	}
	
	public Point getStartPoint() {
		return startPoint;
	}
	
	public Point getDestPoint() {
		return destPoint;
	}
	
	/**
	 * True when the ends share the coordinate across the direction (y for "horizontal", x
	 * otherwise) to within 1e-4, so one straight segment joins them. Any direction but
	 * "horizontal" is treated as vertical.
	 */
	public boolean isLine(String direction) {
		if (direction.equals("horizontal")) {
			return Math.abs(startPoint.getY() - destPoint.getY()) < 1e-4;
		}
		return Math.abs(startPoint.getX() - destPoint.getX()) < 1e-4;
	}
	
	// extent of the wire across the direction, the span of its jog
	public float getLeftMost(String direction) {
		if (direction.equals("horizontal")) {
			return Math.min(startPoint.getY(), destPoint.getY());
		}
		return Math.min(startPoint.getX(), destPoint.getX());
	}
	
	/**
	 * Like getLeftMost, the names mean min and max across the direction, so a horizontal wire from
	 * (1, 0.375) to (2, 2.625) spans 0.375 to 2.625.
	 */
	public float getRightMost(String direction) {
		if (direction.equals("horizontal")) {
			return Math.max(startPoint.getY(), destPoint.getY());
		}
		return Math.max(startPoint.getX(), destPoint.getX());
	}
	
	public String toWireTCL() {
		return toTCL("createWire", startPoint, destPoint);
	}
	
	public String toPowerWireTCL() {
		return toTCL("createPowerWire", startPoint, destPoint);
	}
	
	// a stub leaving start along the direction, named by the net
	public String toTCLForStart(String direction) {
		return toTCL("createWire", startPoint, shift(startPoint, direction, Pin.wirelen));
	}
	
	// a stub leaving dest against the direction, named by the net
	public String toTCLForDest(String direction) {
		return toTCL("createWire", destPoint, shift(destPoint, direction, -Pin.wirelen));
	}
	
	// start, a jog at offset from start across the direction, dest
	public String toLWireTCL(String direction, float offset) {
		Point p1 = shift(startPoint, direction, offset);
		Point p2;
		if (direction.equals("horizontal")) {
			p2 = new Point(p1.getX(), destPoint.getY());
		} else {
			p2 = new Point(destPoint.getX(), p1.getY());
		}
		return toTCL("createWire", startPoint, p1, p2, destPoint);
	}
	
	private static Point shift(Point p, String direction, float len) {
		if (direction.equals("horizontal")) {
			return new Point(p.getX() + len, p.getY());
		}
		return new Point(p.getX(), p.getY() + len);
	}
	
	/**
	 * Locale.ROOT keeps a decimal point whatever the default locale; a comma would break the Tcl
	 * numbers. Coordinates are rounded to four places, and the net goes last, unquoted.
	 */
	private String toTCL(String command, Point... points) {
		String str = "cpsg::" + command + " $design [list";
		for (Point p : points) {
			str += String.format(Locale.ROOT, " [oa::Point %.4f %.4f]", p.getX(), p.getY());
		}
		return str + "] " + net;
	}
}
