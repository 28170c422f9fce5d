package com.lansabex.tools.mc.netlist.comparator;

import com.lansabex.tools.mc.netlist.Net;

import java.util.Comparator;

/**
 * The class used as the comparator of nets with slot.
 * 
 *
 */
public class SlotComparator implements Comparator<Net> {

	/**
	 * Orders nets by ascending slot number, ignoring every other field.
	 */
	@Override
	public int compare(Net o1, Net o2) {
		return Integer.valueOf(o1.slot()).compareTo(o2.slot());
	}

}
