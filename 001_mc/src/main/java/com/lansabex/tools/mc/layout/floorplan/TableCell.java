/*
 * Base type for anything placed in a floorplan table cell, holding a location that starts at the
 * origin and an optional name.
 */
package com.lansabex.tools.mc.layout.floorplan;

import com.lansabex.tools.mc.geom.Point;

public abstract class TableCell {
	Point location = new Point(0, 0);
	protected String name = null;

	public abstract boolean isEmpty();

	public void setLocation(Point lc) {
		this.location = lc;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A cell counts as a table cell only once a name has been set.
	 */
	public boolean isTableCell() {
		return name != null;
	}

	@Override
	public abstract String toString();
}
