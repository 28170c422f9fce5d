/*
 * Tree node for one cell of a pattern map, holding a cell name and a rotation; the one-argument
 * constructor sets rotation to R0 but leaves cellName null, while the two-argument constructor
 * sets both.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.util.tree.AbstractNode;

public class PatternMapCell extends AbstractNode<PatternMapCell> {
	private String cellName;
	private Rotation rotation;

	public PatternMapCell(String name) {
		super(name);
		rotation = Rotation.R0;
	}

	public PatternMapCell(String cellName, Rotation rotation) {
		super(cellName);
		this.cellName = cellName;
		this.rotation = rotation;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public Rotation getRotation() {
		return rotation;
	}

	public void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}
}
