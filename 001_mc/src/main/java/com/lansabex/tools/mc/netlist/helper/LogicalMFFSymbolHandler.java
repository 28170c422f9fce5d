/*
 * Reads one symbol view from a symbol XML file with DOM and builds a Symbol of nets, buses and pin
 * points. load finds the symbol element named by viewName, scales its frame by
 * Constants.SCALE_FACTOR, places each pin along its edge, and classifies every pin name as a bus
 * member, an indexed signal, power, tie or plain signal net. Bus entries are kept in busmap while
 * parsing and expanded once all pins are read. Call load before getSymbol, which returns null if
 * no symbol element matched.
 */
package com.lansabex.tools.mc.netlist.helper;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.netlist.Bus;
import com.lansabex.tools.mc.netlist.Net;
import com.lansabex.tools.mc.netlist.Symbol;
import com.lansabex.tools.mc.util.CollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LogicalMFFSymbolHandler {

	private Symbol symbol;
	/**
	 * Keyed as base name plus bounds, e.g. "A<0:3:1>"; it lives on the handler, so entries persist
	 * across load calls on the same instance.
	 */
	private Map<String, Bus> busmap;
	
	/**
	 * Tie pin names in both letter cases.
	 */
	public static final Set<String> TIE_SET = CollectionUtils.asUnmodifiableSet(new String[]{"tiel", "TIEL", "tieh", "TIEH"});
	
	public LogicalMFFSymbolHandler() {
		busmap = new HashMap<String, Bus>();
	}
	
	public void load(File file, String cellName, String viewName) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		// do not resolve external entities
		try {
			// If a feature cannot be set, the trace is printed and loading goes on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder parser = null;
		try {
			parser = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document spec = null;
		try {
			// Open, parse and read failures are rethrown as RuntimeException naming the file.
			spec = parser.parse(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Cannot open symbol file " + file, e);
		} catch (SAXException e) {
			throw new RuntimeException("Cannot parse symbol file " + file, e);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read symbol file " + file, e);
		}
		
		Element root = spec.getDocumentElement();
		// Searches all descendants, not only direct children of the root.
		NodeList symbolDOMList = root.getElementsByTagName("symbol");
		
		for (int i = 0; i < symbolDOMList.getLength(); i++) {
			Element symbolDOM = (Element) symbolDOMList.item(i);
			String symbolViewName = symbolDOM.getAttribute("name");
			// If several symbol elements share this name, each replaces the symbol built before
			// it.
			if (symbolViewName.equals(viewName)) {
				this.symbol = new Symbol(cellName, viewName);
				
				/* 1. frame element */
				Element frameElem = (Element) symbolDOM.getElementsByTagName("frame").item(0);
				// Frame values are scaled, then truncated toward zero by the int cast.
				int x = (int) (Double.valueOf(frameElem.getAttribute("x")) * Constants.SCALE_FACTOR);
				int y = (int) (Double.valueOf(frameElem.getAttribute("y")) * Constants.SCALE_FACTOR);
				symbol.setLocation(new Point(x, y));
				
				int w = (int) (Double.valueOf(frameElem.getAttribute("width")) * Constants.SCALE_FACTOR);
				int h = (int) (Double.valueOf(frameElem.getAttribute("height")) * Constants.SCALE_FACTOR);
				
				symbol.setSize(new Size(w, h));
				
				/* 2. pin lists */
				NodeList edgeNodes = symbolDOM.getElementsByTagName("edge");
				
				
				for (int j = 0; j < edgeNodes.getLength(); j++) {
					Element edgeElem = (Element) edgeNodes.item(j);
					String edge = edgeElem.getAttribute("name");

					// Left and bottom edges start at the frame origin, right shifts x by width,
					// top shifts y by height.
					int pinx = x;
					int piny = y;
					
					NodeList pinNodes = edgeElem.getElementsByTagName("pin");
					if (edge.equals("right")) {
						pinx += w;
					} else if (edge.equals("top")) {
						piny += h;
					} else if (edge.equals("center")) {
						pinx += w / 2;
						// Centre pins start half their span below mid-height; with 3 pins the span
						// is 2 pitches of 0.125, so the start is h/2 minus 0.125 times
						// SCALE_FACTOR.
						piny += (int) (h / 2d - (pinNodes.getLength() - 1) * 0.125 * Constants.SCALE_FACTOR / 2d);
					}
					
					for (int k = 0; k < pinNodes.getLength(); k++) {
						Element pinElem = (Element) pinNodes.item(k);
						String pinName = pinElem.getAttribute("name");
						if (pinName.equals("DUMMY_PIN")) {
							continue;
						}
						
						Point p = null;
						
						// The first pin sits 0.375 units in and each next one 0.125 further; k
						// also counts skipped DUMMY_PIN entries, so they still take a slot.
						int shift = (int) ((0.375 + k * 0.125) * Constants.SCALE_FACTOR);
						
						// Side edges step along y, top and bottom along x, the centre edge steps
						// by k pitches without the 0.375 offset; any other edge name leaves p
						// null.
						if (edge.equals("left") || edge.equals("right")) {
							p = new Point(pinx, piny + shift);
						} else if (edge.equals("top") || edge.equals("bottom")) {
							p = new Point(pinx + shift, piny);
						} else if (edge.equals("center")) {
							p = new Point(pinx, piny + (int) (k * 0.125 * Constants.SCALE_FACTOR));
						}
						
						/* handling bus */
						Pattern pa = Pattern.compile("^(\\D+)<(.+)>$"); // a bus
						Matcher ma = pa.matcher(pinName);
						
						if (ma.matches()) {
							int n1 = 0, n2 = 0;
							
							Pattern pa1 = Pattern.compile("^(\\d+):(\\d+)$");
							Matcher ma1 = pa1.matcher(ma.group(2));
							if (ma1.matches()) {
								n1 = Integer.valueOf(ma1.group(1));
								n2 = Integer.valueOf(ma1.group(2));
							} else {
								n1 = n2 = Integer.valueOf(ma.group(2));
							}
							
							int lowerBound = Math.min(n1, n2);
							int upperBound = Math.max(n1, n2);
							
							Bus bus = busmap.get(ma.group(1) + "<" + lowerBound + ":" + upperBound + ":" + "1>");
							if (bus == null) {
								bus = symbol.addBus(ma.group(1), lowerBound, upperBound, 1);
								busmap.put(ma.group(1) + "<" + lowerBound + ":" + upperBound + ":" + "1>", bus);
							}
							
							// Every pin of the bus name adds a location to the one shared Bus.
							bus.addLocation(p);
							
						} else {
							// "D12" yields base D with index 12; since the base must be all
							// non-digits, "A1B2" does not match and is treated as a plain name.
							pa = Pattern.compile("^(\\D+)(\\d+)$"); // an array
							ma = pa.matcher(pinName); // expanded bus
							Net net = null;
							if (ma.matches()) {
								int index = Integer.valueOf(ma.group(2));
								net = symbol.getNet(pinName);
								if (net == null) {
									net = symbol.addNet(Net.Type.SIGNAL, ma.group(1), index);
								}
							} else {
								// Nets are looked up by full pin name, so the same name on several
								// edges adds pins to one net.
								net = symbol.getNet(pinName);
								
								// Power and ground names come from Constants.POWER_GROUND_SET and
								// are checked before tie names; anything else is a signal.
								if (Constants.POWER_GROUND_SET.contains(pinName)) {
									if (net == null) {
										net = symbol.addNet(Net.Type.POWER, pinName);
									}
								} else if (TIE_SET.contains(pinName)) {
									if (net == null) {
										net = symbol.addNet(Net.Type.TIE, pinName); // tie cell
									}
								} else {
									if (net == null) {
										net = symbol.addNet(Net.Type.SIGNAL, pinName);
									}
								}
							}
							
							net.addPin(p);
						}
					}
				}
			}
		}
		
		// Ranged buses are expanded first, single-index buses are collected and expanded
		// afterwards.
		List<Bus> singlebus = new ArrayList<Bus>();
		for (String key : busmap.keySet()) {
			if (busmap.get(key).lowerBound() != busmap.get(key).upperBound()) {
				busmap.get(key).expand();
			} else {
				singlebus.add(busmap.get(key));
			}
		}
		
		for (Bus bus : singlebus) {
			bus.expand();
		}
	}
	
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
	
	public Symbol getSymbol() {
		return this.symbol;
	}
}
