/*
 * Mutable holder for every field of a text element: layer, text type, font, justification, path
 * type, width, transform flags, magnification, angle, anchor position and string. The constructor
 * copies all fields, each setter replaces a single field, and streamOut sends the current values
 * to writeText, so edits made through setters before streaming show up in the output. toString and
 * getDebugStr build readable descriptions, with the coordinates passed through
 * CommonUtils.toGdsReal.
 */
package com.lansabex.tools.mc.gds.dao;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.util.CommonUtils;

import java.io.IOException;

public class Text extends Element {
	private short layer;
	private short texttype;
	private byte font;
	private byte vjust;
	private byte hjust;
	private short pathtype;
	private int width;
	private boolean mx;
	private boolean absMag;
	private boolean absAngle;
	private double mag;
	private double angle;
	private int x;
	private int y;
	private String string;

	/**
	 * No argument is checked; a null string is stored as given.
	 */
	public Text(short layer, short texttype, byte font, byte vjust, byte hjust,
			short pathtype, int width, boolean mx, boolean absMag,
			boolean absAngle, double mag, double angle, int x, int y,
			String string) {
		this.layer = layer;
		this.texttype = texttype;
		this.font = font;
		this.vjust = vjust;
		this.hjust = hjust;
		this.pathtype = pathtype;
		this.width = width;
		this.mx = mx;
		this.absMag = absMag;
		this.absAngle = absAngle;
		this.mag = mag;
		this.angle = angle;
		this.texttype = texttype;
		this.layer = layer;
		this.x = x;
		this.y = y;
		this.string = string;

	}

	/**
	 * The argument order here must match writeText's parameter order, since several adjacent
	 * parameters share a type and a swap would still compile.
	 */
	public void streamOut(GDSOutputStream gdsStream) throws IOException {
		gdsStream.writeText(layer, texttype, font, vjust, hjust, pathtype,
				width, mx, absMag, absAngle, mag, angle, x, y, string);
	}

	public short getLayer() {
		return layer;
	}

	public void setLayer(short layer) {
		this.layer = layer;
	}

	public short getTexttype() {
		return texttype;
	}

	public void setTexttype(short texttype) {
		this.texttype = texttype;
	}

	public byte getFont() {
		return font;
	}

	public void setFont(byte font) {
		this.font = font;
	}

	public byte getVjust() {
		return vjust;
	}

	public void setVjust(byte vjust) {
		this.vjust = vjust;
	}

	public byte getHjust() {
		return hjust;
	}

	public void setHjust(byte hjust) {
		this.hjust = hjust;
	}

	public short getPathtype() {
		return pathtype;
	}

	public void setPathtype(short pathtype) {
		this.pathtype = pathtype;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isMx() {
		return mx;
	}

	public void setMx(boolean mx) {
		this.mx = mx;
	}

	public boolean isAbsMag() {
		return absMag;
	}

	public void setAbsMag(boolean absMag) {
		this.absMag = absMag;
	}

	public boolean isAbsAngle() {
		return absAngle;
	}

	public void setAbsAngle(boolean absAngle) {
		this.absAngle = absAngle;
	}

	public double getMag() {
		return mag;
	}

	public void setMag(double mag) {
		this.mag = mag;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	@Override
	public String toString() {
		// The coordinates are shown as CommonUtils.toGdsReal(x) and toGdsReal(y), not as the raw
		// integer values held in the fields.
		return getString() + "(" + CommonUtils.toGdsReal(x) + ", "
				+ CommonUtils.toGdsReal(y) + ")";
	}

	public String getDebugStr() {
		// Adds the angle and mirror flag to toString's string and position.
		return "[text:" + toString() + ", angle:" + angle + ", MX:" + mx + "]";
	}

}
