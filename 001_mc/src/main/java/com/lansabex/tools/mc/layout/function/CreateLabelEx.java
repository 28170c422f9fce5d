/*
 * Variant of the label function that takes the layer and text type as raw numbers instead of
 * looking them up in the layer map, so it makes no existence check. Its other arguments and their
 * handling match the layer-mapped label function.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.gds.dao.Cell;
import com.lansabex.tools.mc.gds.dao.Element;
import com.lansabex.tools.mc.gds.dao.Text;
import com.lansabex.tools.mc.geom.Justification;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateLabelEx extends AbstractLayoutFunction {

	public CreateLabelEx(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Cell cell = unwrap(arguments, 0, Cell.class);
		// Both numbers are narrowed with shortValue, so values outside the short range wrap
		// instead of failing.
		final short layer = unwrap(arguments, 1, Number.class).shortValue();
		final short texttype = unwrap(arguments, 2, Number.class).shortValue();
		int x = unwrapGdsInt(arguments, 3);
		int y = unwrapGdsInt(arguments, 4);
		final String string = unwrap(arguments, 5, String.class);

		Justification justification = unwrap(arguments, 6, Justification.class);
		byte vjust = justification.getVjust();
		byte hjust = justification.getHjust();

		Rotation rotation = unwrap(arguments, 7, Rotation.class);
		boolean mx = rotation.getGdsMx();
		double angle = rotation.getGdsAngle();

		// The height becomes the magnification unscaled, while x and y go through the scale
		// factor.
		final double height = unwrap(arguments, 8, Number.class).doubleValue();
		double mag = height;

		byte font = 0;
		short pathtype = 0;
		int width = 0;

		Element text = new Text(layer, texttype, font, vjust, hjust, pathtype, width, mx, false, false, mag, angle, x, y, string);
		cell.addElement(text);
		return VOID;
	}
}
