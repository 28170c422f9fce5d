package com.lansabex.tools.mc.cpsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// schematic symbol: the pin names of each edge in slot order (left/right: bottom to top, top/bottom: left to right)
// a slot named PIN_DUMMY... holds no pin; pin k of an edge lies Pin.offset + k * Pin.spacing from the corner
public class Symbol {
	private static final String[] EDGES = {"left", "right", "top", "bottom", "center"};
	private Map<String, List<String>> pinHash = new LinkedHashMap<>();
	private Map<String, Map<String, Pin>> pinHashTable = new LinkedHashMap<>();
	private float frameWidth;
	private float frameHeight;
	
	public Symbol() {
		for (String edge : EDGES) {
			pinHash.put(edge, new ArrayList<String>());
		}
	}
	
	// frame of a leaf symbol, the least size of the symbol
	public Symbol(float frameWidth, float frameHeight) {
		this();
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}
	
	public Map<String, List<String>> getPinHash() {
		return pinHash;
	}
	
	public Map<String, Map<String, Pin>> getPinHashTable() {
		return pinHashTable;
	}
	
	public void addPin(String edge, String pinName) {
		pinHash.get(edge).add(pinName);
	}
	
	// new pin names of the instance pins on the edge of a schematic
	public void addPinInterface(String edge, Map<String, Map<String, String>> pins) {
		for (Map<String, String> mapPin : pins.values()) {
			if (mapPin != null) {
				pinHash.get(edge).addAll(mapPin.values());
			}
		}
	}
	
	// pin names as bus names (A0,A1 -> A<0:1>), each once an edge, in name order
	public void adjustSymbol() {
		for (String edge : EDGES) {
			Set<String> pins = new LinkedHashSet<>();
			for (String pinName : pinHash.get(edge)) {
				pins.add(Utils.toPinBus(pinName));
			}
			List<String> list = new ArrayList<>(pins);
			Collections.sort(list, new Comparator<String>() {
				@Override
				public int compare(String pinName1, String pinName2) {
					return Utils.comparePinName(pinName1, pinName2);
				}
			});
			pinHash.put(edge, list);
		}
	}
	
	// make the edge and its opposite edge hold as many slots, without dummy slots at the end
	public void balancePinSize(String edge) {
		List<String> pins = pinHash.get(edge);
		List<String> oppositePins = pinHash.get(Utils.getOppositeEdge(edge));
		while (pins.size() > 0 && pins.get(pins.size()-1).startsWith("PIN_DUMMY")) {
			pins.remove(pins.size()-1);
		}
		List<String> shorter = (pins.size() < oppositePins.size()) ? pins : oppositePins;
		while (shorter.size() < Math.max(pins.size(), oppositePins.size())) {
			shorter.add("PIN_DUMMY");
		}
	}
	
	// pin names of the symbol edge in the order the instance placed with orient shows them (bottom to top, left to right)
	public List<String> getPinEdge(String edge, String orient) {
		List<String> pins = new ArrayList<>(pinHash.get(edge));
		boolean horizontal = edge.equals("left") || edge.equals("right");
		if ((horizontal && (orient.equals("MX") || orient.equals("R180"))) || (! horizontal && (orient.equals("MY") || orient.equals("R180")))) {
			int slots = horizontal ? slots("left", "right", frameHeight) : slots("top", "bottom", frameWidth);
			while (pins.size() < slots) {
				pins.add("PIN_DUMMY");
			}
			Collections.reverse(pins);
		}
		return pins;
	}
	
	public Rectangle getBoundingBox() {
		return new Rectangle(new Point(0, 0), Pin.offset * 2 + (slots("top", "bottom", frameWidth) - 1) * Pin.spacing, 
				Pin.offset * 2 + (slots("left", "right", frameHeight) - 1) * Pin.spacing);
	}
	
	private int slots(String edge1, String edge2, float frameSize) {
		int slots = Math.max(1, Math.max(pinHash.get(edge1).size(), pinHash.get(edge2).size()));
		if (frameSize > 0) {
			slots = Math.max(slots, (int) Math.ceil((frameSize - 2 * Pin.offset) / Pin.spacing - 1e-4) + 1);
		}
		return slots;
	}
	
	// pins with their coordinates in the symbol
	public void createFullInfoSymbol() {
		Rectangle box = getBoundingBox();
		float w = box.getWidth();
		float h = box.getHeight();
		pinHashTable = new LinkedHashMap<>();
		for (String edge : EDGES) {
			Map<String, Pin> pins = new LinkedHashMap<>();
			List<String> pinNames = pinHash.get(edge);
			for (int k = 0; k < pinNames.size(); k++) {
				String pinName = pinNames.get(k);
				if (pinName.startsWith("PIN_DUMMY")) {
					continue;
				}
				float shift = Pin.offset + k * Pin.spacing;
				Point p;
				if (edge.equals("left"))		{ p = new Point(0, shift); }
				else if (edge.equals("right"))	{ p = new Point(w, shift); }
				else if (edge.equals("top"))	{ p = new Point(shift, h); }
				else if (edge.equals("bottom"))	{ p = new Point(shift, 0); }
				else							{ p = new Point(w / 2, h / 2 - (pinNames.size() - 1) * Pin.spacing / 2 + k * Pin.spacing); }
				pins.put(pinName, new Pin(pinName, p));
			}
			pinHashTable.put(edge, pins);
		}
	}
	
	// pins of an instance placed with orient at location, by the edge of the instance they lie on
	public Map<String, Map<String, Pin>> updatePinLocation(String orient, Point location) {
		Map<String, Map<String, Pin>> pinLocation = new LinkedHashMap<>();
		for (String edge : EDGES) {
			String instEdge = edge;
			for (Edge e : Edge.values()) {
				if (Utils.invTransformEdge(e.toString(), orient).equals(edge)) {
					instEdge = e.toString();
				}
			}
			Map<String, Pin> pins = new LinkedHashMap<>();
			for (Pin pin : pinHashTable.get(edge).values()) {
				pins.put(pin.getPinName(), new Pin(pin.getPinName(), pin.getCoord().transform(orient, location)));
			}
			pinLocation.put(instEdge, pins);
		}
		return pinLocation;
	}
}
