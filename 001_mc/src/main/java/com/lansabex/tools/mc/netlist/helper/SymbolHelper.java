/*
 * Caches Symbol objects by cell and view, loading a missing one from the cell's XML file under
 * path through LogicalMFFSymbolHandler and recording its cell as a leaf cell. save writes one
 * cached symbol back as XML, with nets sorted by pin position and each bus written once. The two
 * export methods go through the same cache but act only on leaf cells, writing per-edge pin lists
 * or copying the source files. Symbols registered directly through addSymbol are therefore left
 * out of both exports.
 */
package com.lansabex.tools.mc.netlist.helper;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.netlist.Bus;
import com.lansabex.tools.mc.netlist.Net;
import com.lansabex.tools.mc.netlist.Pin;
import com.lansabex.tools.mc.netlist.Symbol;
import com.lansabex.tools.mc.netlist.comparator.NetComparator;
import com.lansabex.tools.mc.netlist.comparator.PinComparator;
import com.lansabex.tools.mc.netlist.exception.NoSuchSymbolException;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SymbolHelper {
	
	private String path;
	/**
	 * getSymbol looks entries up as cellName:viewName, so a cached entry is found only when asKey
	 * yields that same form.
	 */
	private Map<String, Symbol> symbolHash = Collections.synchronizedMap(new HashMap<String, Symbol>());
	/**
	 * Appended on every cache miss in getSymbol, so a cell loaded with two views appears twice.
	 */
	private List<String> leafcells = new ArrayList<String>();
	
	public SymbolHelper(String path) {
		this.path = path;
	}
	
	public Symbol getSymbol(String cellName, String viewName) {
		Symbol symbol = symbolHash.get(cellName + ":" + viewName);
		if (symbol == null) {
			File file = FileUtils.mkfile(path, cellName, "xml");
			symbol = this.getSymbol0(file, cellName, viewName);
			this.leafcells.add(cellName);
		}
		return symbol;
	}
	
	private Symbol getSymbol0(File file, String cellName, String viewName) {
		LogicalMFFSymbolHandler handler = new LogicalMFFSymbolHandler();
		handler.load(file, cellName, viewName);
		Symbol symbol = handler.getSymbol();
		// Null means no symbol element in the file carried this view name.
		if (symbol == null) {
			throw new RuntimeException("No " + viewName + " view in symbol file " + file);
		}
		this.addSymbol(symbol);
		return symbol;
	}
	
	public void addSymbol(Symbol symbol) {
		symbolHash.put(symbol.asKey(), symbol);
	}
	
	public void save(String name, String fileName) throws NoSuchSymbolException, IOException {
		// The name is the cache key, in the cellName:viewName form.
		Symbol symbol = symbolHash.get(name);
		if (symbol == null) {
			throw new NoSuchSymbolException("");
		}
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		StringBuffer content = new StringBuffer();
		
		content.append(String.format("<symbol name=\"%s\">\n", symbol.getName()));
		content.append(String.format("  <location x=\"%s\" y=\"%s\"/>\n", symbol.realX(), symbol.realY()));
		content.append(String.format("  <size width=\"%s\" height=\"%s\"/>\n", symbol.realWidth(), symbol.realHeight()));
		
		// Sorting by NetComparator with a PinComparator built from the symbol's location and size
		// fixes the output order.
		Comparator<Net> netC = new NetComparator(new PinComparator(symbol.getLocation(), symbol.getSize()));
		
		List<Net> l = new ArrayList<Net>();
		l.addAll(symbol.getNets());
		Collections.sort(l, netC);
		
		// A bus is written once, at its first member net in sorted order; later members are
		// skipped entirely, their points included.
		Set<Bus> busset = new HashSet<Bus>();
		
		for (Net net : l) {
			if (net.parentBus() != null) {
				Bus bus = net.parentBus();
				if (busset.contains(bus)) {
					continue;
				}
				
				content.append(String.format("  <bus name=\"%s\" lowerBound=\"%s\" upperBound=\"%s\">\n", bus.baseName(), bus.lowerBound(), bus.upperBound()));
				busset.add(bus);
				
			} else {
				if (net.type() == Net.Type.POWER) {
					content.append(String.format("  <power name=\"%s\">\n", net.baseName()));
				} else if (net.type() == Net.Type.GLOBAL) {
					content.append(String.format("  <global name=\"%s\">\n", net.baseName()));
				} else {
					// Signal and tie nets both become pin elements, with an index attribute only
					// when the net has one.
					if (net.hasIndex()) {
						content.append(String.format("  <pin name=\"%s\" index=\"%s\">\n", net.baseName(), net.index()));
					} else {
						content.append(String.format("  <pin name=\"%s\">\n", net.baseName()));
					}
				}
			}
			
			for (Pin pin : net.getPins()) {
				content.append(String.format("    <point x=\"%s\" y=\"%s\"/>\n", pin.location().realX(), pin.location().realY()));
			}
			
			if (net.parentBus() != null) {
				content.append(String.format("  </bus>\n"));
			} else {
				if (net.type() == Net.Type.POWER) {
					content.append(String.format("  </power>\n"));
				} else if (net.type() == Net.Type.GLOBAL) {
					content.append(String.format("  </global>\n"));
				} else {
					content.append(String.format("  </pin>\n"));
				}
			}
		}
		
		content.append(String.format("</symbol>\n"));
		writer.write(content.toString());
		writer.close();
	}
	
	public void exportXMLSymbolLayoutInfo(String outPath) throws FileNotFoundException {
		Map<Edge, List<String>> symbolInfo;
		for (String key : this.symbolHash.keySet()) {
			// The cell name is the part before the first colon; cells not loaded through getSymbol
			// are skipped.
			String[] arr = key.split(":");
			String cellName = arr[0];
			
			if(!leafcells.contains(cellName)) {
				continue;
			}
			
			// LinkedHashMap keeps edges in first-seen order; each pin adds its net's full name, so
			// a net with several pins on one edge is listed several times.
			symbolInfo = new LinkedHashMap<Edge, List<String>>();
			
			for (Net net : this.symbolHash.get(key).getNets()) {
				for (Pin pin : net.getPins()) {
					if (symbolInfo.get(pin.edge()) == null) {
						symbolInfo.put(pin.edge(), new ArrayList<String>());
					}
					symbolInfo.get(pin.edge()).add(net.fullName());
				}
			}
			
			// One file per cell, so a cell cached under several views rewrites the same file once
			// per key.
			PrintStream ps = new PrintStream(new FileOutputStream(outPath + "/" + cellName +".xml"));
			ps.printf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			ps.printf("<symbol cellName=\"%s\">\n", cellName);
			for (Edge e : symbolInfo.keySet()) {
				String edge = e.name().toLowerCase();
				// Edge NONE is written as "center", the edge name the symbol loader reads for
				// centre pins.
				if (edge.equals("none")) {
					edge = "center";
				}
				ps.printf("    <edge name=\"%s\">\n", edge);
				for (String pinName : symbolInfo.get(e)) {
					ps.printf("        <pin name=\"%s\"/>\n", pinName);
				}
				ps.printf("    </edge>\n");
				
			}
			ps.printf("</symbol>");
			ps.close();
			
		}
	}

	public void exportXMLSymbolInfo(String outPath) throws FileNotFoundException {
		for (String key : this.symbolHash.keySet()) {
			String[] arr = key.split(":");
			String cellName = arr[0];
			if(!leafcells.contains(cellName)) {
				continue;
			}
			try {
				// Copies the cell's source XML into outPath; a failed copy is printed and the loop
				// goes on.
				org.apache.commons.io.FileUtils.copyFileToDirectory(new File(path + "/" + cellName +".xml"), new File(outPath));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
