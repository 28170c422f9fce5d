/*
 * Axis-aligned box given by its lower-left corner, width and height. The transform method mirrors
 * it about the origin by recomputing the lower-left corner and keeps the size unchanged.
 */
package com.lansabex.tools.mc.cpsg;

public class Rectangle {
	private Point lowerLeft;
	private float width;
	private float height;
	
	public Rectangle(Point lowerLeft, float width, float height) {
		this.lowerLeft = lowerLeft;
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies the fields but shares the same lowerLeft Point object with r.
	 */
	public Rectangle(Rectangle r) {
		this.lowerLeft = r.lowerLeft;
		this.width = r.width;
		this.height = r.height;
	}

	public Point getLowerLeft() {
		return lowerLeft;
	}

	public void setLowerLeft(Point lowerLeft) {
		this.lowerLeft = lowerLeft;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHieght(float hieght) {
		this.height = hieght;
	}
	
	public Rectangle transform(String orient) {
		if (orient.equals("R0")) {
			return new Rectangle(this);
		}
		else if (orient.equals("MX")) {
			// Example: lowerLeft (1, 2) with width 3 and height 4 spans y from 2 to 6. Mirrored,
			// it spans -6 to -2, so the new corner is (1, -6).
			return new Rectangle(new Point(lowerLeft.getX(), - lowerLeft.getY() - height), width, height);
		}
		else if (orient.equals("MY")) {
			return new Rectangle(new Point(- lowerLeft.getX() - width, lowerLeft.getY()), width, height);
		}
		else if (orient.equals("R180")) {
			return new Rectangle(new Point(- lowerLeft.getX() - width, - lowerLeft.getY() - height), width, height);
		}
		else {
			System.out.println("[NOT PROCESSING] Transform " + orient + " for rectangle");
			return null;
		}
	}
}
