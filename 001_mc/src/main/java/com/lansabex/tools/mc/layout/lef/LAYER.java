/*
 * Holds one layer name and an ordered list of rectangles on that layer, duplicates allowed.
 */
package com.lansabex.tools.mc.layout.lef;

import com.lansabex.tools.mc.layout.layermap.LayerName;

import java.util.ArrayList;
import java.util.List;

public class LAYER {
	private LayerName layerName;

	private List<RECT> rects = new ArrayList<RECT>();
	
	public LAYER(LayerName layer) {
		this.layerName = layer;
	}
	
	public LayerName getName() {
		return layerName;
	}

	/**
	 * Returns the live list, so changes made through it, or by addAllRect, show up here.
	 */
	public List<RECT> getRects() {
		return rects;
	}

	public void addRect(RECT rect) {
		rects .add(rect);
	}

	public void addAllRect(List<RECT> list) {
		rects.addAll(list);
	}
}
