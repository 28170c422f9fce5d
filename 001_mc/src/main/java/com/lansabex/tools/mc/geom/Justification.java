/*
 * Text justification pairs: vjust is 0, 1, 2 across the lower, center, upper constants, and hjust
 * is 0, 1, 2 across left, center, right.
 */
package com.lansabex.tools.mc.geom;

public enum Justification {
	lowerLeft((byte) 0, (byte) 0), centerLeft((byte) 1, (byte) 0), upperLeft(
			(byte) 2, (byte) 0), lowerCenter((byte) 0, (byte) 1), centerCenter(
			(byte) 1, (byte) 1), upperCenter((byte) 2, (byte) 1), lowerRight(
			(byte) 0, (byte) 2), centerRight((byte) 1, (byte) 2), upperRight(
			(byte) 2, (byte) 2),;
	/**
	 * Each value lies between 0 and 2, so a byte is enough to hold it.
	 */
	private byte vjust;
	private byte hjust;

	Justification(byte vjust, byte hjust) {
		this.vjust = vjust;
		this.hjust = hjust;
	}

	public byte getVjust() {
		return vjust;
	}

	public byte getHjust() {
		return hjust;
	}

}
