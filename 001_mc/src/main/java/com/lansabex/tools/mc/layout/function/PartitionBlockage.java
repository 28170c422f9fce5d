/*
 * Splits a top rectangle against a list of rectangles by handing both to RectanglePartition and
 * returns the resulting list. An optional third argument chooses the split direction.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.util.RectanglePartition;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class PartitionBlockage extends AbstractLayoutFunction {

	public PartitionBlockage(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		Rectangle topRect = unwrap(arguments, 0, Rectangle.class);
		List<Rectangle> listRect = unwrap(arguments, 1, List.class);
		String direction = unwrap(arguments, 2, String.class, "vertical");

		// The direction defaults to vertical and is compared case-insensitively. Any value other
		// than vertical or horizontal fails, and horizontal puts the partition into reverse mode.
		if (!(direction.equalsIgnoreCase("vertical") || direction.equalsIgnoreCase("horizontal"))) {
			throw new TemplateModelException("The direction value must be vertical or horizontal");
		}
		boolean reverse = !direction.equalsIgnoreCase("vertical");
		RectanglePartition rp = new RectanglePartition(reverse);
		List<Rectangle> ret = rp.exec(topRect, listRect);
		return ret;
	}
}
