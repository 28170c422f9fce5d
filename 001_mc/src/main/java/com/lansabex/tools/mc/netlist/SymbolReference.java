package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;

/**
 * A reference to a symbol that is either reference used in a bottom up netlist,
 * a sub block used in a netlist or a block used in a top level design.
 * 
 * @see Symbol
 */
public class SymbolReference extends Symbol implements NetlistReference {

	/** Cell name of the base Symbol */
	private String masterCellName;

	/** Rotation value of the symbol reference. */
	private Rotation rotation;

	public SymbolReference(String instName, String masterCellName, Rotation rotation) {
		// The inherited name holds the instance name, so equality and hash follow the instance
		// name.
		super(instName);
		this.masterCellName = masterCellName;
		this.rotation = rotation;
	}

	/**
	 * This constructor leaves rotation null.
	 */
	public SymbolReference(String name, String refName, Point location, Size size) {
		super(name, location, size);
		masterCellName = refName;
	}

	@Override
	public final String getMasterCellName() {
		return masterCellName;
	}

	public final Rotation getRotation() {
		return rotation;
	}

	@Override
	public String getInstName() {
		return name;
	}

}
