package com.lansabex.tools.mc.geom;

import java.math.BigDecimal;

/**
 * rectangle data type in GDSII
 */
public class Rectangle {

	/**
	 * Invariant, checked at construction: lowerLeft is at or below and left of upperRight. Zero
	 * width or height is allowed.
	 */
	private Point lowerLeft;
	private Point upperRight;

	/**
	 * Constructor with a lower left point and an upper right point
	 * @param lowerLeft	lower left point
	 * @param upperRight	upper right point
	 */
	public Rectangle(Point lowerLeft, Point upperRight) {
		// The given points are stored, not copied, and are returned by the getters, so translating
		// them changes this rectangle.
		this.lowerLeft = lowerLeft;
		this.upperRight = upperRight;
		ensureLLUR();
	}
	
	/**
	 * Constructor with coordinates of the rectangle are formed.
	 * 
	 * @param left	x-coordinate of the left side
	 * @param bottom	y-coordinate of the bottom side
	 * @param right	x-coordinate of the right side
	 * @param top	y-coordinate of the top side
	 */
	public Rectangle(int left, int bottom, int right, int top) {
		lowerLeft = new Point(left, bottom);
		upperRight = new Point(right, top);
		ensureLLUR();
	}
	
	private void ensureLLUR(){
		if(lowerLeft.getX() > upperRight.getX()){
			throw new IllegalArgumentException(
					String.format("Rectangle input have left(%d) > right(%d)", 
							lowerLeft.getX(), upperRight.getX()));
		}
		if(lowerLeft.getY() > upperRight.getY()){
			throw new IllegalArgumentException(
					String.format("Rectangle input have bottom(%d) > top(%d)", 
							lowerLeft.getY(), upperRight.getY()));
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Rectangle) {
			Rectangle r = (Rectangle) obj;
			if(lowerLeft.equals(r.lowerLeft) &&
					upperRight.equals(r.upperRight)){
				return true;
			}else{
				return false;
			}
		} else {
			// obj is not a Rectangle here, so the result is false.
			return super.equals(obj);
		}
	}
	
	@Override
	public int hashCode() {
		long bits = lowerLeft.hashCode();
        bits ^= upperRight.hashCode() * 31L;
        return (((int) bits) ^ ((int) (bits >> 32)));
	}

	/**
	 * return x-coordinate of lower left corner
	 * @return the x- coordinate of lower left corner 
	 */
	public int getLLX() {
		return lowerLeft.getX();
	}

	/**
	 * return y-coordinate of lower left corner
	 * @return the y- coordinate of lower left corner 
	 */
	public int getLLY() {
		return lowerLeft.getY();
	}

	/**
	 * return x-coordinate of upper right corner
	 * @return the x- coordinate of upper right corner 
	 */
	public int getURX() {
		return upperRight.getX();
	}

	/**
	 * return y-coordinate of upper right corner
	 * @return the y- coordinate of upper right corner 
	 */
	public int getURY() {
		return upperRight.getY();
	}

	public BigDecimal left() {
		return lowerLeft.realX();
	}

	public BigDecimal bottom() {
		return lowerLeft.realY();
	}

	public BigDecimal right() {
		return upperRight.realX();
	}

	public BigDecimal top() {
		return upperRight.realY();
	}

	public int getWidth() {
		return upperRight.getX() - lowerLeft.getX();
	}

	public int getHeight() {
		return upperRight.getY() - lowerLeft.getY();
	}
	
	/**
	 * Swaps x and y of both corners, so [1, 2, 5, 9] becomes [2, 1, 9, 5]. The corner order still
	 * holds.
	 */
	public Rectangle reverseXy(){
		return new Rectangle(getLLY(), getLLX(), getURY(), getURX());
	}

	
	public Point getLowerLeft() {
		return lowerLeft;
	}

	public Point getUpperRight(){
		return upperRight;
	}
	
	/**
	 * True when either the width or the height is 0, not only both.
	 */
	public boolean isZeroArea(){
		if(getWidth() != 0 && getHeight() != 0){
			return false;
		}else{
			return true;
		}
	}
	
	public String toString() {
		return String.format("[%d, %d, %d, %d]", lowerLeft.getX(), lowerLeft.getY(),
				upperRight.getX(),
				upperRight.getY());
	}

	/**
	 * Closed five-point outline, counterclockwise from the lower left, with the first point
	 * repeated at the end. [0, 0, 10, 5] gives {0,0,10,0,10,5,0,5,0,0}, and xy[4..5] is the upper
	 * right corner.
	 */
	public int[] toXY() {
		int left = getLLX();
		int bottom = getLLY();
		int right = getURX();
		int top = getURY();
		int[] xy = { left, bottom, right, bottom, right, top, left, top, left,
				bottom };
		return xy;
	}


}
