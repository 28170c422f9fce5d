/*
 * Holds a cell's name, its width and height, its pins by name, and one OBS. addPin merges pins
 * that share a name, and getSortedPins orders a copy by USE and then by Net.Entry.
 */
package com.lansabex.tools.mc.layout.lef;

import com.lansabex.tools.mc.layout.Net;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LEFCell {
	
	private String cellName;
	private BigDecimal width;
	private BigDecimal height;
	
	public BigDecimal getWidth() {
		return width;
	}
	
	public void setWidth(BigDecimal width) {
		this.width = width;
	}
	
	public BigDecimal getHeight() {
		return height;
	}
	
	public void setHeight(BigDecimal height) {
		this.height = height;
	}
	
	/**
	 * Keeps insertion order; the key is the pin's name at the time it was added.
	 */
	private Map<String, PIN> pins = new LinkedHashMap<String, PIN>();

	/**
	 * Starts empty; addOBS replaces it with the given instance instead of merging.
	 */
	private OBS obs = new OBS();

	public LEFCell(String cellName) {
		super();
		this.cellName = cellName;
	}

	/**
	 * For a second pin with the same name, only its rects are merged into the first; its use,
	 * direction and antenna lists are dropped.
	 */
	public void addPin(PIN pin ) {
		PIN pin2 = pins.get(pin.getName());
		if (pin2 == null) {
			pins.put(pin.getName(), pin);
		} else {
			pin2.addAllRect(pin);
		}
		
	}

	public void addOBS(OBS obs  ) {
		this.obs=obs;
	}

	public String getCellName() {
		return cellName;
	}

	public Collection<PIN> getPins() {
		return pins.values();
	}

	public Collection<PIN> getSortedPins() {
		// Sorts a copy, so pins and getPins keep insertion order.
		List<PIN> list = new ArrayList<>(pins.values());
		Collections.sort(list, portCmp);
		return list;
	}
	
	public OBS getObs() {
		return obs;
	}
	
	private static  Comparator<PIN> portCmp = new Comparator<PIN>() {  // sort by use, then by net entry
		@Override
		public int compare(PIN o1, PIN o2) {
			// Both names go through Net.Entry.valueOf before uses are compared, so this runs for
			// every pair, even when the uses differ.
			Net.Entry ne1 = Net.Entry.valueOf(o1.getName());
			Net.Entry ne2 = Net.Entry.valueOf(o2.getName());
			// USE order is SIGNAL, GROUND, POWER, so a POWER pin sorts after every SIGNAL pin.
			int c1 = o1.getUse().compareTo(o2.getUse());
			if (c1 == 0) {
				return ne1.compareTo(ne2);
			} else {
				return c1;
			}
		}
	};
}
