/*
 * Layer purposes; LayerMap.key2 packs each one's ordinal into the low bits.
 */
package com.lansabex.tools.mc.layout.layermap;

public enum LayerPurpose {
	drawing, boundary, blockage, pin, xdec
}
