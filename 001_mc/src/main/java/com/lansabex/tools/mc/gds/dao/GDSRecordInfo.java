package com.lansabex.tools.mc.gds.dao;

/**
 * A name record of a GDS file: its name and its bytes, from the record header
 * to the end of the record (exclusive).
 */
public abstract class GDSRecordInfo {
	private String name;
	private int begin;
	private int end;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

}
