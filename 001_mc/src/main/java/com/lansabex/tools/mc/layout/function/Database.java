/*
 * Keeps two registries keyed by name, one for GDS cells and one for LEF cells. Each getter creates
 * and stores an empty cell on first request, so later requests for that name get the same object.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.layout.lef.LEFCell;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Database
{
	private Map<String, Cell> cells;
	private Map<String,LEFCell> lefcells;

	public Database()
	{
		cells = new HashMap<String, Cell>();
		lefcells = new HashMap<String, LEFCell>();
	}

	public Cell getCell(String cellName)
	{
		Cell cell = cells.get(cellName);
		if (cell == null)
		{
			cell = new Cell(cellName);
			cells.put(cellName, cell);
		}
		return cell;
	}

	/**
	 * Replaces any cell already stored under the same name.
	 */
	public void addCell(Cell cell)
	{
		cells.put(cell.getName(), cell);
	}

	public Set<String> getCells()
	{
		return cells.keySet();
	}

	/**
	 * Returns the same live key set as getCells.
	 */
	public Set<String> getLeafCells()
	{
		return cells.keySet();
	}
	
	public LEFCell getLEFCell(String cellName)
	{
		LEFCell cell = lefcells.get(cellName);
		if (cell == null)
		{
			cell = new LEFCell(cellName);
			lefcells.put(cellName, cell);
		}
		return cell;
	}
}
