/*
 * Holds the fields of one array reference and writes them out in a single writeAref call, in
 * constructor order.
 */
package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;

import java.io.IOException;

public class Aref extends Element {
	private String sname;
	private boolean mx;
	private boolean absMag;
	private boolean absAngle;
	private double mag;
	private double angle;
	private short col;
	private short row;
	private int[] xy;

	public Aref(String sname, boolean mx, boolean absMag, boolean absAngle,
			double mag, double angle, short col, short row, int[] xy) {
		this.sname = sname;
		this.mx = mx;
		this.absMag = absMag;
		this.absAngle = absAngle;
		this.mag = mag;
		this.angle = angle;
		this.col = col;
		// The fields are assigned before validation, so a non-positive col or row throws
		// IllegalArgumentException and no Aref is returned.
		if (col <= 0) {
			throw new IllegalArgumentException("The column must be positive");
		}
		this.row = row;
		if (row <= 0) {
			throw new IllegalArgumentException("The row must be positive");
		}
		// The xy array is kept by reference, so later changes to the caller's array show up in
		// streamOut.
		this.xy = xy;
	}

	public void streamOut(GDSOutputStream gdsStream) throws IOException {
		gdsStream.writeAref(sname, mx, absMag, absAngle, mag, angle, col, row,
				xy);
	}

}
