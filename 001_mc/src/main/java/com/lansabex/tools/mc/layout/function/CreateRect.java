/*
 * Adds a closed rectangular boundary to a GDS cell. The caller gives a layer name and purpose, and
 * the owner's layer map turns that pair into the stream number and data type the Boundary stores.
 * An unknown pair fails the template call instead of writing to an arbitrary layer.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Create rectangle.
 * 
 */
public class CreateRect extends AbstractLayoutFunction
{
	public CreateRect(String fName,LayoutGenerator owner)
	{
		super(fName, owner);
	}

	/**
	 * Arg1: dao.Cell Arg2: Layer name Arg3: Layer purpose Arg4: x1 Arg5:
	 * y1 Arg6: x2 Arg7: y2
	 */
	@Override
	public Object execute(List<TemplateModel> arguments)
			throws TemplateModelException
	{
		Cell cell = unwrap(arguments,0,Cell.class);
		LayerName layerName = unwrap(arguments,1,LayerName.class);
		LayerPurpose purpose = unwrap(arguments,2,LayerPurpose.class);
		
		// Corners need not be ordered, because the outline uses x1, y1, x2, y2 as given. For
		// example, 0, 0, 2, 1 yields vertices (0,0), (2,0), (2,1), (0,1), (0,0), and the last
		// vertex repeats the first to close the polygon.
		int x1 = unwrapGdsInt(arguments,3);
		int y1 = unwrapGdsInt(arguments,4);
		int x2 = unwrapGdsInt(arguments,5);
		int y2 = unwrapGdsInt(arguments,6);

		// Set up coordinate
		int[] xy = { x1, y1, x2, y1, x2, y2, x1, y2, x1, y1 };

		// Get layer from layer map
		Layer layer = owner.getLayerMap().getLayer(layerName,purpose);
		if(layer == null)
		{
			throw new TemplateModelException("The layer ["+layerName+", "+purpose+"] does not exist in layer map.");
		}
		// Add to cell
		Element boundary = new Boundary(layer.getStreamNumber(), layer.getDataType(), xy);
		cell.addElement(boundary);

		return VOID;
	}
}
