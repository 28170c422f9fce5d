/*
 * Holds the fields of one structure reference and writes them out through writeSref.
 */
package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;

import java.io.IOException;

public class Sref extends Element {
	private String sname;
	private boolean mx;
	private boolean absMag;
	private boolean absAngle;
	private double mag;
	private double angle;
	private int x;
	private int y;

	public Sref(String sname, boolean mx, boolean absMag, boolean absAngle,
			double mag, double angle, int x, int y) {
		this.sname = sname;
		this.mx = mx;
		this.absMag = absMag;
		this.absAngle = absAngle;
		this.mag = mag;
		this.angle = angle;
		this.x = x;
		this.y = y;
	}

	public void streamOut(GDSOutputStream gdsStream) throws IOException {
		// The fields go to writeSref in the same order the constructor takes them; mx,
		// magnification and angle are passed unchanged.
		gdsStream.writeSref(sname, mx, absMag, absAngle, mag, angle, x, y);
	}

	public String getSname() {
		return sname;
	}

}
