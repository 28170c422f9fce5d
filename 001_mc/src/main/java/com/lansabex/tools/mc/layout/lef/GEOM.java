/*
 * Groups rectangles by layer name and keeps one LAYER per name, created on first use. Callers pass
 * the layer as a string, which valueOf resolves, so unknown names throw IllegalArgumentException.
 * addAllRect merges another GEOM into this one, layer by layer. PIN and OBS inherit this storage.
 */
package com.lansabex.tools.mc.layout.lef;

import com.lansabex.tools.mc.layout.layermap.LayerName;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public  class GEOM {
	
	/**
	 * EnumMap iterates in LayerName declaration order, so getLayers lists M1 before VIA1 before
	 * BORDER.
	 */
	private Map<LayerName, LAYER> layers = new EnumMap<LayerName, LAYER>(LayerName.class);
	
	public Collection<LAYER> getLayers() {
		return layers.values();
	}
	
	/**
	 * Returns null when the name is valid but no rect has been added under it yet.
	 */
	public LAYER getLayer(String layerName) {
		LayerName key = LayerName.valueOf(layerName);
		LAYER layer = layers.get(key);
		return layer;
	}

	public Object addRect(String layerName,  BigDecimal left, BigDecimal bottom, BigDecimal right, BigDecimal top) {
		
		LayerName key = LayerName.valueOf(layerName);
		
		LAYER layer = layers.get(key);
		if (layer == null) {
			layer = new LAYER(key);
			layers.put(key, layer);
		}
		// Wraps the four edges in a new RECT and appends it to the existing or new LAYER.
		RECT rect = new RECT(left, bottom, right, top);
		
		layer.addRect(rect);
		
		return "";
	}

	public Object addRect(String layerName, RECT ret) {
		
		LayerName key = LayerName.valueOf(layerName);
		
		LAYER layer = layers.get(key);
		if (layer == null) {
			layer = new LAYER(key);
			layers.put(key, layer);
		}
	
		layer.addRect(ret);
		
		return "";
	}

	public Object addAllRect(GEOM geom) {
		
		// For a layer missing here, the other GEOM's LAYER object itself is stored, so both GEOMs
		// then share one list; otherwise its rects are appended by reference.
		for (LayerName layer : geom.layers.keySet() ) {
			LAYER x = layers.get(layer);
			LAYER y = geom.layers.get(layer);
			
			if ( x == null ) {
				layers.put(layer, y);
				continue;
			}
			
			x.addAllRect(y.getRects());
		}
		return "";
	}

}
