/*
 * Splits a pin name into a non-digit base name and a trailing integer index.
 */
package com.lansabex.tools.mc.cpsg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Entry {
	private String baseName;
	private int index;
	
	public Entry(String baseName, int index) {
		this.baseName = baseName;
		this.index = index;		
	}
	public Entry(String pinName) {
		// Example: "bpb2" gives base "bpb" and index 2; "ba" or "a1b" does not match, so the whole
		// name is kept with index -1. A digit run too large for an int throws
		// NumberFormatException.
		Pattern p = Pattern.compile("^(\\D+)(\\d+)$");
		Matcher m = p.matcher(pinName);
		
		if (m.matches()) {
			this.baseName = m.group(1);
			this.index = Integer.valueOf(m.group(2));
		}
		else {
			this.baseName = pinName;
			this.index = -1;
		}
	}
	public String getBaseName() {
		return baseName;
	}
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}	
}
