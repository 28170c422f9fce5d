/*
 * Pairs a pin name with a coordinate, sorts and searches pin lists, and renders a pin as a Tcl
 * list string.
 */
package com.lansabex.tools.mc.cpsg;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Pin {
	private String pinName;
	private Point coord;
	protected final static float unitSize	= 0.0625f;
	protected final static float spacing	= 0.125f;      
	protected final static float offset		= 0.375f; 
	protected final static float wirelen	= 0.3125f;
	
	public Pin(String pinName) {
		this.pinName = pinName;
	}
	public Pin(String pinName, Point coord) {
		this.pinName = pinName;
		this.coord = coord;
	}
	
	public String getPinName() {
		return pinName;
	}

	public void setPinName(String pinName) {
		this.pinName = pinName;
	}

	public Point getCoord() {
		return coord;
	}

	public void setCoord(Point coord) {
		this.coord = coord;
	}
	
	
	// 1. sort instance pin list from lower to higher name
	protected static void sortPins(List<Pin> pinList) {
		// Sorts the list in place; the order is decided by Utils.comparePinName on the pin names.
		Collections.sort(pinList, new Comparator<Pin>() {
			@Override
			public int compare(Pin pin1, Pin pin2) {
				return (Utils.comparePinName(pin1.getPinName(), pin2.getPinName()));
			}
		});
	}
	
	/**
	 * Scans the list in order and returns the first pin whose name equals pinName exactly, or null
	 * when none does.
	 */
	protected static Pin containsPins(List<Pin> pinList, String pinName) {
		for (Pin pin : pinList) {
			if (pin.getPinName().equals(pinName)) {
				return pin;
			}
		}
		return null;
	}
	
	/**
	 * Needs coord to be set. Example: pin "a" at (1, 0.5) gives "[list a 1.0000 0.5000]"; the
	 * overload below appends pinType as a fourth element.
	 */
	public String toTCLInfo() {
		return String.format("[list %s %.4f %.4f]", pinName, coord.getX(), coord.getY());
	}
	
	public String toTCLInfo(String pinType) {
		return String.format("[list %s %.4f %.4f %s]", pinName, coord.getX(), coord.getY(), pinType);
	}
}
