/*
 * A netlist placed as an instance, which also reports the name of the cell it refers to.
 */
package com.lansabex.tools.mc.layout.netlist;

public interface NetlistReference extends Netlist {
	String refName();
}
