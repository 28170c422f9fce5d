package com.lansabex.tools.mc.geom;

import com.lansabex.tools.mc.util.CommonUtils;

import java.math.BigDecimal;

/**
 * Mutable integer point. A point changed while used as a HashMap or HashSet key can no longer be
 * found there.
 */
public class Point {

	private int x;
	private int y;

	/**
	 * Constructs and initializes a point at the origin (0, 0) of the
	 * coordinate space.
	 */
	public Point() {
		this(0, 0);
	}

	/**
	 * Constructs and initializes a point with the same location as the
	 * specified <code>Point</code> object. 
	 * @param p a point 
	 */
	public Point(Point p) {
		this(p.x, p.y);
	}

	/**
	 * Constructs and initializes a point at the specified {@code (x,y)} 
	 * @param x the X coordinate
	 * @param y the Y coordinate
	 */
	public Point(int x, int y) {
		setLocation(x, y);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
	
	/**
	 * Converts through CommonUtils.toGdsReal, so the result is not the raw integer coordinate.
	 */
	public final BigDecimal realX() {
		return CommonUtils.toGdsReal(x);
	}
	
	public final BigDecimal realY() {
		return CommonUtils.toGdsReal(y);
	}
	
	public final void setLocation(int xO, int yO) {
		this.x = xO;
		this.y = yO;
	}

	/**
	 * Returns the location of this point.
	 * @return      a copy of this point, at the same location.
	 */
	public final Point getLocation() {
		return new Point(x, y);
	}

	/**
	 * Sets the location of this point to the specified location.
	 * @param p a point, the new location for this point
	 */
	public final void setLocation(Point p) {
		setLocation(p.getX(), p.getY());
	}

	/**
	 * Moves this point to the specified location.
	 * @param xO the X-coordinate of the new location.
	 * @param yO the Y-coordinate of the new location.
	 */
	public final void move(int xO, int yO) {
		// Same effect as setLocation(int, int); nothing is added to the current position.
		this.x = xO;
		this.y = yO;
	}

	/**
	 * Translates this point, at location (x,y), by dx along the x axis
	 * and dy along the y axis so that it now represents the point (x+dx,y+dy).
	 * @param dx the distance to move this point
	 * along the X axis
	 * @param dy the distance to move this point
	 * along the Y axis
	 */
	public final void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	/**
	 * add and subtract return new points and leave this one unchanged, unlike translate.
	 */
	public final Point add(Point pt) {
		return new Point(x + pt.x, y + pt.y);
	}

	public final Point add(int dx, int dy) {
		return new Point(x + dx, y + dy);
	}

	public final Point subtract(int dx, int dy) {
		return new Point(x - dx, y - dy);
	}
	
	/**
	 * Static double versions; no rounding to int takes place.
	 */
	public static double distanceSq(double x1, double y1, double x2, double y2) {
		double dx = x1 - x2;
		double dy = y1 - y2;
		return (dx * dx + dy * dy);
	}
	
	/**
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return distance between two points
	 */
	public static double distance(double x1, double y1, double x2, double y2) {
		double dx = x1 - x2;
		double dy = y1 - y2;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Calculates the square of the distance between this <code>Point</code>
	 * and a specified (<i>x</i>,&nbsp;<i>y</i>) location.
	 * 
	 * @param px the X coordinate
	 * @param py the Y coordinate 
	 * @return the square of the distance.
	 */
	public final double distanceSq(double px, double py) {
		double dx = px - this.getX();
		double dy = py - this.getY();
		return dx * dx + dy * dy;
	}

	/**
	 * Calculates the square of the distance between this <code>Point</code>
	 * and the specified <code>Point</code>.
	 * @param pt the specified point to be measured
	 * against this <code>Point</code> 
	 * @return the square of the distance between this <code>Point</code> 
	 * and specified <code>Point</code>.
	 */
	public final long distanceSq(Point pt) {
		// The squares are taken in long. A difference of 50000 squares to 2,500,000,000, which is
		// past the int range.
		long px = pt.getX() - this.getX();
		long py = pt.getY() - this.getY();
		return px * px + py * py;
	}


	
	/**
	 * Returns a hashcode for this <code>Point</code>.
	 * @return a hashcode for this <code>Point</code>.
	 */
	@Override
	public final int hashCode() {
		long bits = x;
        bits ^= y * 31;
        return (((int) bits) ^ ((int) (bits >> 32)));
	}
	
	/**
	 * Determines whether the specified point is equal to this point.
	 * @param obj the point to compare.
	 * @return {@code true} if the given point is equal to
	 * this point, {@code false} otherwise.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof Point) {
			Point p2d = (Point) obj;
			return (getX() == p2d.getX()) && (getY() == p2d.getY());
		} else {
			// obj is not a Point here, so this is an identity check and returns false, including
			// for null.
			return super.equals(obj);
		}
	}

	@Override
	public final String toString() {
		return String.format("Point[%d,%d]", x, y);
	}


}
