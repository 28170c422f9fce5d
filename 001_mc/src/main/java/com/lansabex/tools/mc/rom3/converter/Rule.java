package com.lansabex.tools.mc.rom3.converter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores rule of ROM code "logical <--> physical" convertion.
 */

public class Rule {

	/**
	 * Patterns start as empty lists and both flips as false until the handler sets them.
	 */
	private List<Integer> patternX = new ArrayList<Integer>();// column_index_order
	private boolean flipX;

	private List<Integer> patternY = new ArrayList<Integer>();// pattern_y

	private boolean flipY;

	/**
	 * Gets the value of column_index_order attribute of rule element
	 * 
	 */
	public List<Integer> getPatternX() {
		// Returns the live list, not a copy, which is why LogicalToPhysicalConverter copies
		// patternY before reversing it.
		return patternX;
	}

	/**
	 * Sets the value of column_index_order attribute of rule element
	 * @param patternX
	 */
	public void setPatternX(List<Integer> patternX) {
		// Accepts null, which parsePattern returns for a pattern with no entries.
		this.patternX = patternX;
	}

	/**
	 * Get the value of rule element's odd_column_mirror attribute
	 * 
	 */
	public boolean isFlipX() {
		return flipX;
	}

	/**
	 * Sets value of rule element's odd_column_mirror attribute
	 * 
	 */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	/**
	 * Gets the value of rule element's pattern_y attribute
	 */
	public List<Integer> getPatternY() {
		return patternY;
	}

	/**
	 * Sets the value of rule element's pattern_y attribute
	 * @param patternY
	 */
	public void setPatternY(List<Integer> patternY) {
		this.patternY = patternY;
	}

	/**
	 * Gets the value of flip_y attribute of rule element
	 * @return
	 */
	public boolean isFlipY() {
		return flipY;
	}

	/**
	 * Sets value of flip_y attribute of rule element
	 * @param flipY
	 */
	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}
}
