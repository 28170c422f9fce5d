package com.lansabex.tools.mc.netlist.comparator;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.netlist.Pin;

import java.util.Comparator;

/**
 * The class use to compare 2 pins.
 *
 */
public class PinComparator implements Comparator<Pin> {
	/**
	 * The size of DEC Block that pins belong.
	 */
	private Size size;
	/**
	 * The location of DEC Block that pins belong.
	 */
	private Point location;
	/**
	 * The constructor create new object with parameters.
	 * 
	 * @param location the location of DEC Block.
	 * @param size the size of DEC Block.
	 */
	public PinComparator(Point location, Size size) {
		this.location = location;
		this.size = size;
	}
	@Override
	public final int compare(Pin o1, Pin o2) {
		Point p1 = o1.location();
		Point p2 = o2.location();
		Edge e1 = getEdge(p1);
		Edge e2 = getEdge(p2);
		// Pins on the same left/right edge are ordered by y, and on top/bottom by x. Pins off
		// every edge go by x then y. Pins on different edges follow Edge enum order.
		if(e1 == e2 && (e1 == Edge.LEFT || e1 == Edge.RIGHT)) {
			return Integer.valueOf(p1.getY()).compareTo(p2.getY());
		} else if(e1 == e2 && (e1 == Edge.BOTTOM || e1 == Edge.TOP)) {
			return Integer.valueOf(p1.getX()).compareTo(p2.getX());
		} else if(e1 == e2 && e1 == Edge.NONE) {
			int cmp = Integer.valueOf(p1.getX()).compareTo(p2.getX());
			if(cmp == 0) {
				cmp = Integer.valueOf(p1.getY()).compareTo(p2.getY());
			}
			return cmp;
		} else {
			return e1.compareTo(e2);
		}
	}	
	/**
	 * Exact-match tests in the order LEFT, RIGHT, BOTTOM, TOP, so a corner point counts as LEFT or
	 * RIGHT. With location (0,0) and size 10x5, (10,5) is RIGHT and (3,5) is TOP.
	 */
	private Edge getEdge(Point p) {
		if(p.getX() == location.getX()) {
			return Edge.LEFT;
		} else if(p.getX() == location.getX() + size.getWidth()) {
			return Edge.RIGHT;
		} else if(p.getY() == location.getY()) {
			return Edge.BOTTOM;
		} else if(p.getY() == location.getY() + size.getHeight()) {
			return Edge.TOP;
		}else {
			return Edge.NONE;
		}		
	}
}
