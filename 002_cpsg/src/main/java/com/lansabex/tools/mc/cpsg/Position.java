package com.lansabex.tools.mc.cpsg;

// row and column of an instance in its schematic, with the instance master
public class Position {
	private int row;
	private int column;
	private String master;
	
	public Position(int row, int column, String master) {
		this.row = row;
		this.column = column;
		this.master = master;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getColumn() {
		return column;
	}
	
	public String getMaster() {
		return master;
	}
}
