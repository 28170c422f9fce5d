/*
 * Template function that adds a closed polygon on a layer chosen by name and purpose. The
 * coordinates come either as a single array argument of decimals, or as separate x, y arguments
 * after the cell, layer name and purpose. Both paths scale the coordinates to integers and require
 * an even count of at least ten values. Both also check that the first and last points coincide.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;
import com.lansabex.tools.mc.main.Constants;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class CreatePolygon extends AbstractLayoutFunction {

	public CreatePolygon(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Cell cell = unwrap(arguments, 0, Cell.class);
		LayerName layerName = unwrap(arguments, 1, LayerName.class);
		LayerPurpose purpose = unwrap(arguments, 2, LayerPurpose.class);

		final int length = arguments.size() - 3;

		// The layer is checked before any coordinate is read, so a bad layer is reported even when
		// the points are also invalid.
		Layer layer = owner.getLayerMap().getLayer(layerName, purpose);
		if (layer == null)
			throw new TemplateModelException("The layer [" + layerName + ", " + purpose + "] does not exist in layer map.");
		// A single argument that is not a decimal array falls through to the list path, where a
		// count of one is odd and fails the even-count check.
		if (length == 1) {
			Object obj = unwrap(arguments, 3, Object.class);
			if (obj instanceof BigDecimal[]) {
				final BigDecimal[] points = (BigDecimal[]) obj;
				int[] xy = toArrayInt(points);
				Element boundary = new Boundary(layer.getStreamNumber(), layer.getDataType(), xy);
				cell.addElement(boundary);
				return VOID;
			}
		}
		int[] xy = toArrayInt(arguments);
		Element boundary = new Boundary(layer.getStreamNumber(), layer.getDataType(), xy);
		cell.addElement(boundary);
		return VOID;
	}

	private static int[] toArrayInt(BigDecimal[] points) throws TemplateModelException {
		final int length = points.length;

		if ((length & 1) == 1)
			throw new TemplateModelException("The number of coordinate for polygon must be even.");
		// Ten values is the minimum because a closed shape needs four corners plus the repeated
		// start point; a unit square, for example, is 0,0 1,0 1,1 0,1 0,0.
		if (length < 10)
			throw new TemplateModelException("The number of coordinates for polygon must be >= 5. The first and last coordinates must coincide.");

		final int[] xy = new int[length];
		for (int i = 0; i < xy.length; i++) {
			final BigDecimal n = points[i];
			// Uses the same scaling as unwrapGdsInt, applied directly because the array values are
			// already unwrapped.
			int coordinate = Constants.GDS_SCALE_FACTOR.multiply(n).intValue();
			xy[i] = coordinate;
		}

		// The closure test compares the scaled, truncated integers, so endpoints that differ by
		// less than one database unit may be treated as equal.
		if (xy[0] != xy[xy.length - 2] || xy[1] != xy[xy.length - 1])
			throw new TemplateModelException("The first and last coordinates must coincide.");

		return xy;
	}

	private int[] toArrayInt(List<TemplateModel> arguments) throws TemplateModelException {
		final int length = arguments.size() - 3;
		if ((length & 1) == 1)
			throw new TemplateModelException("The number of coordinate for polygon must be even.");

		if (length < 10)
			throw new TemplateModelException("The number of coordinates for polygon must be >= 5. The first and last coordinates must coincide.");

		final int[] xy = new int[length];
		for (int i = 0; i < xy.length; i++) {
			// Coordinates start at argument index 3, after the cell, layer name and purpose.
			int n = unwrapGdsInt(arguments, 3 + i);
			xy[i] = n;
		}

		if (xy[0] != xy[xy.length - 2] || xy[1] != xy[xy.length - 1])
			throw new TemplateModelException("The first and last coordinates must coincide.");

		return xy;
	}
}
