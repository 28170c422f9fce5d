package com.lansabex.tools.mc.gds.dao;

/**
 * The bytes of an element in a GDS file: from its first record to the end of
 * its ENDEL (exclusive).
 */
public class ElementFileInfo {
	private int beginPos;
	private int endPos;

	public ElementFileInfo(int beginPos, int endPos) {
		this.beginPos = beginPos;
		this.endPos = endPos;
	}

	public int getBeginPos() {
		return beginPos;
	}

	public int getEndPos() {
		return endPos;
	}

}
