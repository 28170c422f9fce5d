/*
 * Records, for each of the four edges, which pins of which instances are renamed to what in the
 * schematic. addPin sends an edge string to one of four maps and creates an instance's inner map
 * the first time it is needed. strcatMapPin folds one instance's new names into another's by
 * joining them with commas, and removeMapPin deletes an instance from an edge, so merging and
 * removing are separate calls. covertSchInterfaceToSymbol passes all four maps to a Symbol.
 */
package com.lansabex.tools.mc.cpsg;

import java.util.HashMap;
import java.util.Map;

//store instances pin data belong to the schematic cell
//replace pin map (key: instance name; value: inner map) 
//inner map {key: pin name (same to the one in the master schematic); value: new pin name in the schematic}
public class SchInterface {
	/**
	 * Each map starts empty, so the no-argument constructor gives an interface with no pins.
	 */
	private	Map<String, Map<String, String>>	leftPins = new HashMap<>();
	private	Map<String, Map<String, String>>	rightPins = new HashMap<>();
	private	Map<String, Map<String, String>>	topPins = new HashMap<>();
	private	Map<String, Map<String, String>>	bottomPins = new HashMap<>();
	
	/**
	 * The caller's maps are held by reference, so later additions change them as well.
	 */
	public SchInterface(Map<String, Map<String, String>> leftPins, Map<String, Map<String, String>> rightPins, Map<String, Map<String, String>> topPins, Map<String, Map<String, String>> bottomPins) {		
		this.leftPins = leftPins;
		this.rightPins = rightPins;
		this.topPins = topPins;
		this.bottomPins = bottomPins;
	}
	public SchInterface() {		
	}
	public Map<String, Map<String, String>> getLeftPins() {
		return leftPins;
	}
	public void setLeftPins(Map<String, Map<String, String>> leftPins) {
		this.leftPins = leftPins;
	}
	public Map<String, Map<String, String>> getRightPins() {
		return rightPins;
	}
	public void setRightPins(Map<String, Map<String, String>> rightPins) {
		this.rightPins = rightPins;
	}
	public Map<String, Map<String, String>> getTopPins() {
		return topPins;
	}
	public void setTopPins(Map<String, Map<String, String>> topPins) {
		this.topPins = topPins;
	}
	public Map<String, Map<String, String>> getBottomPins() {
		return bottomPins;
	}
	public void setBottomPins(Map<String, Map<String, String>> bottomPins) {
		this.bottomPins = bottomPins;
	}

	/**
	 * Any string other than left, right or top returns bottomPins. addPin, strcatMapPin and
	 * removeMapPin instead do nothing for an unknown edge.
	 */
	protected Map<String, Map<String, String>> getEdgePins(String edge) {
		if (edge.equals("left")) 	{ return leftPins; }
		else if (edge.equals("right")) 	{ return rightPins; }
		else if (edge.equals("top")) 	{ return topPins; }
		else 							{ return bottomPins; }
	}
	
	public void addPin(String edge, String instName, String pinName, String newPinName) {
		if (edge.equals("left")) 		{ addLeftPin(instName, pinName, newPinName); }
		else if (edge.equals("right")) 	{ addRightPin(instName, pinName, newPinName); }
		else if (edge.equals("top")) 	{ addTopPin(instName, pinName, newPinName); }
		else if (edge.equals("bottom")) { addBottomPin(instName, pinName, newPinName); }
	}
	
	/**
	 * A second call with the same instance and pinName overwrites the earlier new name.
	 */
	private void addLeftPin(String instName, String pinName, String newPinName) {
		if (leftPins.get(instName) == null) {
			leftPins.put(instName, new HashMap<String, String>());
		}
		leftPins.get(instName).put(pinName, newPinName);
	}
	
	private void addRightPin(String instName, String pinName, String newPinName) {
		if (rightPins.get(instName) == null) {
			rightPins.put(instName, new HashMap<String, String>());
		}
		rightPins.get(instName).put(pinName, newPinName);
	}
	
	private void addTopPin(String instName, String pinName, String newPinName) {
		if (topPins.get(instName) == null) {
			topPins.put(instName, new HashMap<String, String>());
		}
		topPins.get(instName).put(pinName, newPinName);
	}
	
	private void addBottomPin(String instName, String pinName, String newPinName) {
		if (bottomPins.get(instName) == null) {
			bottomPins.put(instName, new HashMap<String, String>());
		}
		bottomPins.get(instName).put(pinName, newPinName);
	}
	
	/**
	 * All four edges are added before adjustSymbol runs, so it sees the whole set of pins.
	 */
	public Symbol covertSchInterfaceToSymbol() {		
		Symbol symObj = new Symbol();
		symObj.addPinInterface("left", leftPins);
		symObj.addPinInterface("right", rightPins);
		symObj.addPinInterface("top", topPins);
		symObj.addPinInterface("bottom", bottomPins);		
		symObj.adjustSymbol();		// remove duplicates from existing ${PIN}<index>
		return symObj;
	}
	
	/**
	 * Replaces any inner map the instance already had on this edge.
	 */
	protected void setLeftMapPin(String instName, Map<String, String> mapPinName) {
		leftPins.put(instName, mapPinName);
	}
	
	protected void setRightMapPin(String instName, Map<String, String> mapPinName) {
		rightPins.put(instName, mapPinName);
	}
	
	protected void setTopMapPin(String instName, Map<String, String> mapPinName) {
		topPins.put(instName, mapPinName);
	}
	
	protected void setBottomMapPin(String instName, Map<String, String> mapPinName) {
		bottomPins.put(instName, mapPinName);
	}
	
	/**
	 * Returns null when the instance has no pins on that edge.
	 */
	protected Map<String, String> getLeftMapPin(String instName) {
		return leftPins.get(instName);
	}
	
	protected Map<String, String> getRightMapPin(String instName) {
		return rightPins.get(instName);
	}
	
	protected Map<String, String> getTopMapPin(String instName) {
		return topPins.get(instName);
	}
	
	protected Map<String, String> getBottomMapPin(String instName) {
		return bottomPins.get(instName);
	}
	
	// append the new pin names of instName to those of instName4Array, comma separated

	protected void strcatMapPin(String edge, String instName4Array, String instName) {
		// Example on the left edge: instName4Array has {a -> "n1"} and instName has {a -> "n2"}.
		// Afterwards instName4Array has a -> "n1,n2", and instName's map is unchanged.
		Map<String, String> mapPin = null, mapPin4Array = null;
		if (edge.equals("left")) 		{ mapPin = leftPins.get(instName);
										  mapPin4Array = leftPins.get(instName4Array);
										} 
		else if (edge.equals("right")) 	{ mapPin = rightPins.get(instName);
										  mapPin4Array = rightPins.get(instName4Array);
										}
		else if (edge.equals("top")) 	{ mapPin = topPins.get(instName);
										  mapPin4Array = topPins.get(instName4Array);
										}
		else if (edge.equals("bottom")) { mapPin = bottomPins.get(instName);
										  mapPin4Array = bottomPins.get(instName4Array);
										}
		// An instance with no entry on this edge, or an unknown edge, leaves every map unchanged.
		if (mapPin != null) {
			for (String pinName : mapPin.keySet()) {
				mapPin4Array.put(pinName, mapPin4Array.get(pinName) + "," + mapPin.get(pinName));
			}
		}
	}
	
	/**
	 * Removing an instance that is absent, or naming an unknown edge, changes nothing.
	 */
	protected void removeMapPin(String edge, String instName) {
		if (edge.equals("left")) 		{ leftPins.remove(instName); } 
		else if (edge.equals("right")) 	{ rightPins.remove(instName); }
		else if (edge.equals("top")) 	{ topPins.remove(instName); }
		else if (edge.equals("bottom")) { bottomPins.remove(instName); }
	}

}
