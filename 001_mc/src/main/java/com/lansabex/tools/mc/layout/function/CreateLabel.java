/*
 * Template function that adds a text label to a cell on a layer chosen by name and purpose. Its
 * arguments, in order, are the cell, layer name, purpose, x, y, the text, justification, rotation
 * and height. The position is scaled to integer units, while the height is passed through
 * unscaled.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.gds.dao.Text;
import com.lansabex.tools.mc.geom.Justification;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateLabel extends AbstractLayoutFunction {

	public CreateLabel(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Cell cell = unwrap(arguments, 0, Cell.class);

		LayerName layerName = unwrap(arguments, 1, LayerName.class);
		LayerPurpose purpose = unwrap(arguments, 2, LayerPurpose.class);
		int x = unwrapGdsInt(arguments, 3);
		int y = unwrapGdsInt(arguments, 4);
		final String string = unwrap(arguments, 5, String.class);

		Justification justification = unwrap(arguments, 6, Justification.class);
		byte vjust = justification.getVjust();
		byte hjust = justification.getHjust();

		// Unlike the instance functions, this function gives rotation no default, so it must be
		// supplied.
		Rotation rotation = unwrap(arguments, 7, Rotation.class);
		boolean mx = rotation.getGdsMx();
		double angle = rotation.getGdsAngle();

		final double height = unwrap(arguments, 8, Number.class).doubleValue();
		// The height is used directly as the magnification of the text element.
		double mag = height;

		// Font, path type and width are fixed at zero for every label.
		byte font = 0;
		short pathtype = 0;
		int width = 0;

		// The layer map turns the name and purpose pair into the stream layer number and data
		// type. A pair that is not in the map fails the call before anything is added to the cell.
		Layer layer = owner.getLayerMap().getLayer(layerName, purpose);
		if (layer == null)
			throw new TemplateModelException("The layer [" + layerName + ", " + purpose + "] does not exist in layer map.");

		Element text = new Text(layer.getStreamNumber(), layer.getDataType(), font, vjust, hjust, pathtype, width, mx, false, false, mag, angle, x, y, string);
		cell.addElement(text);
		return VOID;
	}
}
