/*
 * Template function that returns the pins of a leaf cell lying on a given edge and layer. The
 * caller names only the layer, because the purpose is fixed to pin. The name and purpose pair is
 * resolved through the owner's layer map, and the resolved Layer is passed to the leaf cell, which
 * selects its pins.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Get pins of a leaf cell on an edge and pin layer.
 * 
 */
public class GetPin extends AbstractLayoutFunction
{
	public GetPin(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		// Arg1 is the leaf cell, Arg2 the edge and Arg3 the layer name.
		LeafCell leafcell = unwrap(arguments,0,LeafCell.class);
		Edge e = unwrap(arguments,1,Edge.class);		
		LayerName layerName = unwrap(arguments,2,LayerName.class);

		LayerMap layerMap = owner.getLayerMap();
		
		Layer layer = layerMap.getLayer(layerName,LayerPurpose.pin);
		if(layer == null)
		{
			throw new TemplateModelException("The layer ["+layerName+", pin] does not exist in layer map.");
		}
		return leafcell.getPin(e,layer);
	}
}
