/*
 * Named collection of cells, looked up by each cell's own name.
 */
package com.lansabex.tools.mc.gds.dao;

import java.util.HashMap;
import java.util.Map;

public class Library {
	private String libName;
	private Map<String, Cell> cells = new HashMap<String, Cell>();

	public Library() {
	}

	public Library(String libName) {
		this.libName = libName;
	}

	/**
	 * A cell whose name is already present replaces the earlier one.
	 */
	public void addCell(Cell cell) {
		cells.put(cell.getName(), cell);
	}

	/**
	 * Returns null when no cell has that name.
	 */
	public Cell getCell(String name) {
		return cells.get(name);
	}

	public void removeCell(String name) {
		cells.remove(name);
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

}
