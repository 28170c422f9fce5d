/*
 * Pairs a Layer with a Rectangle; the constructor sets both fields and the class offers only
 * getters, so neither can be reassigned.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.layout.layermap.Layer;

public class Blockage {

	private Layer layer;
	private Rectangle rect;
	
	public Blockage(Layer layer, Rectangle rect) {
		super();
		this.layer = layer;
		this.rect = rect;
	}

	public Layer getLayer() {
		return layer;
	}

	public Rectangle getRect() {
		return rect;
	}

}
