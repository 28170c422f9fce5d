/*
 * Holds one antenna record: a LayerName, an AntennaType and a BigDecimal value. The constructor
 * sets all three and setters can replace them. CellBuilder copies a net's antenna onto the merged
 * interface net it builds.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.layout.layermap.LayerName;

import java.math.BigDecimal;

public class Antenna {

	private AntennaType type;
	private LayerName layerName;
	private BigDecimal value;
	
	
	public Antenna(LayerName layerName, AntennaType type, BigDecimal value) {
		super();
		this.layerName = layerName;
		this.type = type;
		this.value = value;
	}
	
	public AntennaType getType() {
		return type;
	}
	public void setType(AntennaType type) {
		this.type = type;
	}
	public LayerName getLayerName() {
		return layerName;
	}
	public void setLayerName(LayerName layerName) {
		this.layerName = layerName;
	}
	public BigDecimal getValue() {
		return value;
	}
	public void setValue(BigDecimal value) {
		this.value = value;
	}
	
	
}
