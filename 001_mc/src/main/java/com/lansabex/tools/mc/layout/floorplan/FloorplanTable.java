/*
 * Holds a floorplan table as an ordered list of rows of cells. Because the table is itself a cell,
 * tables can nest inside one another, and each table can keep a link to the table that encloses
 * it. Callers build the table row by row with add or insert, then read cells back by row and
 * column index.
 */
package com.lansabex.tools.mc.layout.floorplan;

import java.util.ArrayList;
import java.util.List;

public class FloorplanTable extends TableCell {
	/**
	 * Null for a top-level table; it stays null until setParentTable is called.
	 */
	private FloorplanTable parentTable = null;

	public FloorplanTable getParentTable() {
		return parentTable;
	}

	public void setParentTable(FloorplanTable parentTable) {
		this.parentTable = parentTable;
	}

	private List<FloorplanTableRow> rows = new ArrayList<FloorplanTableRow>();

	public FloorplanTableRow get(int r) {
		return rows.get(r);
	}

	/**
	 * An out-of-range index throws from the list rather than returning null. When this table has a
	 * name, the returned cell's own name is rewritten in place to carry that name as a prefix, so
	 * table "A" and cell "x" give "A.x". The startsWith check stops repeated calls from producing
	 * "A.A.x".
	 */
	public TableCell get(int r, int c) {
		FloorplanTableRow row = rows.get(r);
		if (row == null)
			return null;

		TableCell tblCell = row.get(c);
		if (isTableCell() && tblCell.name != null && !tblCell.name.startsWith(name + "."))
			tblCell.setName(name + "." + tblCell.name);
		return tblCell;
	}

	public void add(FloorplanTableRow row) {
		rows.add(row);
	}

	public void insert(int r, FloorplanTableRow row) {
		rows.add(r, row);
	}

	public int size() {
		return rows.size();
	}

	@Override
	public String toString() {
		String str = "";
		// Each row's text comes after a header line such as "row0".
		for (int i = 0; i < rows.size(); i++) {
			str += "row" + i + "\n";
			str += rows.get(i).toString() + "\n";
		}
		return str;
	}

	@Override
	public final boolean isEmpty() {
		return rows.size() == 0;
	}

	/**
	 * Returns null instead of throwing when the table has no rows.
	 */
	public FloorplanTableRow getLastRow() {
		if (rows.size() == 0)
			return null;
		return rows.get(rows.size() - 1);
	}
}
