package com.lansabex.tools.mc.cpsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

// schematic of a cell: instances by row (0 = bottom) and column (0 = left), their connections, the interface pins
// the connections of an instance are kept by the edge they leave it from: left, right, top, bottom (and xdec)
public class Schematic {
	private static final String[] EDGES = {"left", "right", "top", "bottom"};
	private Map<Integer, Map<Integer, InstElem>> instElems = new TreeMap<>();
	private SchInterface interfaceObj = new SchInterface();
	private int rows;
	private int columns;
	
	public SchInterface getInterfaceObj() {
		return interfaceObj;
	}
	
	public int getRows() {
		return rows;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public void addInstElem(int row, int column, InstElem instElem) {
		if (instElems.get(row) == null) {
			instElems.put(row, new TreeMap<Integer, InstElem>());
		}
		instElems.get(row).put(column, instElem);
		rows = Math.max(rows, row + 1);
		columns = Math.max(columns, column + 1);
	}
	
	public InstElem getInstElem(int row, int column) {
		if (instElems.get(row) == null) {
			return null;
		}
		return instElems.get(row).get(column);
	}
	
	public InstElem getInstElem(Position position) {
		return getInstElem(position.getRow(), position.getColumn());
	}
	
	// drop the rows and columns which hold no instance
	public void reduceSize() {
		Set<Integer> usedColumns = new TreeSet<>();
		for (Map<Integer, InstElem> row : instElems.values()) {
			usedColumns.addAll(row.keySet());
		}
		List<Integer> columnList = new ArrayList<>(usedColumns);
		Map<Integer, Map<Integer, InstElem>> reduced = new TreeMap<>();
		for (Map<Integer, InstElem> row : instElems.values()) {
			Map<Integer, InstElem> reducedRow = new TreeMap<>();
			for (Integer column : row.keySet()) {
				reducedRow.put(columnList.indexOf(column), row.get(column));
			}
			reduced.put(reduced.size(), reducedRow);
		}
		instElems = reduced;
		rows = instElems.size();
		columns = columnList.size();
	}
	
	public Set<String> getMasters() {
		Set<String> masters = new LinkedHashSet<>();
		for (Map<Integer, InstElem> row : instElems.values()) {
			for (InstElem instElem : row.values()) {
				masters.add(instElem.getMaster());
			}
		}
		return masters;
	}
	
	// "inst,adjInst" -> pins of inst -> connected pins of adjInst, for each pair of adjacent connected instances
	public Map<String, Map<String, ConnectedPair>> getConnectionHash() {
		Map<String, Map<String, ConnectedPair>> connectionHash = new LinkedHashMap<>();
		for (Map<Integer, InstElem> row : instElems.values()) {
			for (InstElem instElem : row.values()) {
				for (String edge : EDGES) {
					Map<String, AdjConnection> adjConnections = instElem.getConnection().get(edge);
					if (adjConnections != null) {
						for (String adjInstName : adjConnections.keySet()) {
							connectionHash.put(instElem.getName() + "," + adjInstName, adjConnections.get(adjInstName).getConnPairHash());
						}
					}
				}
			}
		}
		return connectionHash;
	}
	
	// "inst,adjInst" -> number of connected pins, where the right (horizontal) or top (vertical) edge of inst meets adjInst
	public Map<String, Integer> getGraph(String direction) {
		String edge = direction.equals("horizontal") ? "right" : "top";
		Map<String, Integer> graph = new LinkedHashMap<>();
		for (Map<Integer, InstElem> row : instElems.values()) {
			for (InstElem instElem : row.values()) {
				Map<String, AdjConnection> adjConnections = instElem.getConnection().get(edge);
				if (adjConnections != null) {
					for (String adjInstName : adjConnections.keySet()) {
						graph.put(instElem.getName() + "," + adjInstName, adjConnections.get(adjInstName).getConnPairHash().size());
					}
				}
			}
		}
		return graph;
	}
}
