/*
 * Sorts a template's rectangle list in place by lower-left x or lower-left y and returns VOID, so
 * the caller sees the new order in the list it passed in.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortRectangle extends AbstractLayoutFunction {

	public SortRectangle(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		List<Rectangle> listRect = unwrap(arguments, 0, List.class);
		String axis = unwrap(arguments, 1, String.class, "x");
		if (!(axis.equalsIgnoreCase("x") || axis.equalsIgnoreCase("y"))) {
			throw new TemplateModelException("The axis value must be x or y");
		}
		boolean byX = axis.equalsIgnoreCase("x");
		// The axis defaults to x and is compared case-insensitively. Collections.sort is stable,
		// so rectangles with equal coordinates keep their earlier relative order.
		Collections.sort(listRect, new Comparator<Rectangle>() {
			@Override
			public int compare(Rectangle o1, Rectangle o2) {
				if (byX)
					return CommonUtils.cmp(o1.getLLX(), o2.getLLX());
				else
					return CommonUtils.cmp(o1.getLLY(), o2.getLLY());
			}});
		return VOID;
	}
}
