package com.lansabex.tools.mc.gds.dao;

/**
 * The kind of element to look for in a GDS file: element type, layer and
 * datatype (the TEXTTYPE, NODETYPE or BOXTYPE of the other types).
 */
public class ElementInfo {

	public enum Type {
		BOUNDARY, PATH, TEXT, NODE, BOX
	}

	private Type type;
	private int layer;
	private int datatype;

	public ElementInfo(Type type, int layer, int datatype) {
		this.type = type;
		this.layer = layer;
		this.datatype = datatype;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ElementInfo)) {
			return false;
		}
		ElementInfo e = (ElementInfo) obj;
		return type == e.type && layer == e.layer && datatype == e.datatype;
	}

	@Override
	public int hashCode() {
		return (type.hashCode() * 31 + layer) * 31 + datatype;
	}

}
