/*
 * Keeps one table row as an ordered list of cells addressed by column index, so a table can hold
 * them in its row list.
 */
package com.lansabex.tools.mc.layout.floorplan;

import com.lansabex.tools.mc.layout.Instance;

import java.util.ArrayList;
import java.util.List;

public class FloorplanTableRow {
	private List<TableCell> row = new ArrayList<TableCell>();

	public TableCell get(int c) {
		return row.get(c);
	}

	public boolean add(TableCell i) {
		return row.add(i);
	}

	public void insert(int c, TableCell i) {
		row.add(c, i);
	}

	public int size() {
		return row.size();
	}

	@Override
	public String toString() {
		String str = "";
		// Only nested tables and Instance cells are printed, each followed by a space; a cell of
		// any other type adds nothing.
		for (int i = 0; i < row.size(); i++) {
			TableCell tblCell = row.get(i);
			if (tblCell instanceof FloorplanTable)
				str += ((FloorplanTable) tblCell).toString() + " ";
			else if (tblCell instanceof Instance)
				str += ((Instance)tblCell).toString() + " ";
		}
		return str;
	}
}
