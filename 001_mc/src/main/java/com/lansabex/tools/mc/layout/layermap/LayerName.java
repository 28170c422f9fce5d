/*
 * Layer names; LayerMap and GEOM look these up by constant name and by ordinal.
 */
package com.lansabex.tools.mc.layout.layermap;

public enum LayerName {
	M1,M2,M3,M4,M5,M6,M7,M8,M9,M10,M11,
	VIA1, VIA2, VIA3, VIA4, VIA5,VIA6,VIA7,VIA8,VIA9, VIA10,
	
	BORDER,XDEC
}
