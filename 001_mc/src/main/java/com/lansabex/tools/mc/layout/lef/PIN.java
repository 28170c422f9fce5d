/*
 * A pin of a LEF cell: it inherits per-layer rectangles from GEOM and adds a name, a USE, a
 * DIRECTION and eight lists of ANTENNA entries, each built from a layer name and a value. Each
 * addAntenna method appends to its own list, keeping order and duplicates. The matching getter
 * returns that same live list. LEFCell merges pins that share a name and sorts them by use and
 * then by name.
 */
package com.lansabex.tools.mc.layout.lef;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PIN extends GEOM {

	/**
	 * LEFCell.addPin keys the pin by this value when it is added, so calling setName afterwards
	 * does not move the pin in that map.
	 */
	private String name;
	
	/**
	 * LEFCell's comparator calls compareTo on this value, so pins that get compared during sorting
	 * need a non-null use.
	 */
	private USE   use;
	
	private DIRECTION direction;

	
	
	/**
	 * None of the antenna lists is ever reassigned; entries are only ever appended.
	 */
	private List<ANTENNA> antennaGateArea = new ArrayList<ANTENNA>();
	
	
	private List<ANTENNA> antennaDiffArea = new ArrayList<ANTENNA>();

	private List<ANTENNA> antennaPartialMetalArea = new ArrayList<ANTENNA>();

	private List<ANTENNA> antennaPartialMetalSideArea = new ArrayList<ANTENNA>();

	private List<ANTENNA> antennaMaxAreaCar = new ArrayList<ANTENNA>();
	
	private List<ANTENNA> antennaMaxSideAreaCar = new ArrayList<ANTENNA>();

	private List<ANTENNA> antennaPartialCutArea = new ArrayList<ANTENNA>();

	private List<ANTENNA> antennaMaxCutCar = new ArrayList<ANTENNA>();
	
	
	//
	// Constructor
	//
	
	public PIN(String name, USE use, DIRECTION direction ) {
		// Starts with no layers; rects arrive through GEOM's addRect and addAllRect.
		super();
		this.name = name;
		this.use = use;
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public USE getUse() {
		return use;
	}

	public void setUse(USE use) {
		this.use = use;
	}

	public DIRECTION getDirection() {
		return direction;
	}

	public void setDirection(DIRECTION direction) {
		this.direction = direction;
	}

	/**
	 * The layer string is stored in ANTENNA as given; unlike GEOM.addRect, this method does not
	 * resolve it against LayerName.
	 */
	public void addAntennaGateArea(String layer, BigDecimal value) {
		ANTENNA aGateArea = new ANTENNA(layer, value); 
		antennaGateArea.add(aGateArea);
	}
	public void addAntennaPartialMetalArea(String layer, BigDecimal value) {
		ANTENNA aPartialMetalArea = new ANTENNA(layer, value); 
		antennaPartialMetalArea.add(aPartialMetalArea);
	}
	public void addAntennaDiffArea(String layer, BigDecimal value) {
		ANTENNA aDiffArea = new ANTENNA(layer, value); 
		antennaDiffArea.add(aDiffArea);
	}
	
	public void addAntennaPartialMetalSideArea(String layer, BigDecimal value) {
		ANTENNA a = new ANTENNA(layer, value); 
		antennaPartialMetalSideArea.add(a);
	}

	public void addAntennaMaxAreaCar(String layer, BigDecimal value) {
		ANTENNA a = new ANTENNA(layer, value); 
		antennaMaxAreaCar.add(a);
	}

	public void addAntennaMaxSideAreaCar(String layer, BigDecimal value) {
		ANTENNA a = new ANTENNA(layer, value); 
		antennaMaxSideAreaCar.add(a);
	}

	public void addAntennaPartialCutArea(String layer, BigDecimal value) {
		ANTENNA a = new ANTENNA(layer, value); 
		antennaPartialCutArea.add(a);
	}

	public void addAntennaMaxCutCar(String layer, BigDecimal value) {
		ANTENNA a = new ANTENNA(layer, value); 
		antennaMaxCutCar.add(a);
	}

	/**
	 * Returns the live list, so callers that change it change this pin.
	 */
	public List<ANTENNA> getAntennaGateArea() {
		return antennaGateArea;
	}
	
	public List<ANTENNA> getAntennaPartialMetalArea() {
		return antennaPartialMetalArea;
	}
	public List<ANTENNA> getAntennaDiffArea() {
		return antennaDiffArea;
	}
	
	public List<ANTENNA> getAntennaPartialMetalSideArea() {
		return antennaPartialMetalSideArea;
	}
	public List<ANTENNA> getAntennaMaxAreaCar() {
		return antennaMaxAreaCar;
	}
	public List<ANTENNA> getAntennaMaxSideAreaCar() {
		return antennaMaxSideAreaCar;
	}
	public List<ANTENNA> getAntennaPartialCutArea() {
		return antennaPartialCutArea;
	}
	public List<ANTENNA> getAntennaMaxCutCar() {
		return antennaMaxCutCar;
	}
}
