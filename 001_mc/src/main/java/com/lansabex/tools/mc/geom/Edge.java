/*
 * Sides of a cell plus two non-side markers, used to locate points along a side and find the
 * facing side.
 */
package com.lansabex.tools.mc.geom;

public enum Edge {
	BOTTOM, LEFT, TOP, RIGHT, NONE, INTERNAL;

	public int getEdgeId() {
		return ordinal();
	}

	public static Edge getEdge(int edgeId) {
		// An id outside 0..5 throws ArrayIndexOutOfBoundsException.
		return Edge.values()[edgeId];
	}

	/**
	 * l is the offset along the side; NONE and INTERNAL return null.
	 */
	public Point getPoint(int l, Size sz) {
		switch (this) {
		case BOTTOM:
			return new Point(l, 0);
		case LEFT:
			return new Point(0, l);
		case TOP:
			return new Point(l, sz.getHeight());
		case RIGHT:
			return new Point(sz.getWidth(), l);
		default:
			return null;
		}
	}

	public Edge getAdjacentEdge() {
		switch (this) {
		case BOTTOM:
			return TOP;
		case LEFT:
			return RIGHT;
		case TOP:
			return BOTTOM;
		case RIGHT:
			return LEFT;
		default:
			return NONE;
		}
	}

}
