package com.lansabex.tools.mc.layout;

/**
 * A net or pin name to change, from the floorplan's change/rename element.
 */
public class Rename {
	private String oldName;
	private String newName;

	public Rename(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}

	public String oldName() {
		return oldName;
	}

	public String newName() {
		return newName;
	}
}
