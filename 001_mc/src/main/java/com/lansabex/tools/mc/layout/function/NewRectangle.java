/*
 * Builds a Rectangle for a template from four arguments, given in left, bottom, right, top order,
 * each read with unwrapGdsInt, and returns it.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.layout.LayoutGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class NewRectangle extends AbstractLayoutFunction {

	public NewRectangle(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		int left = unwrapGdsInt(arguments, 0);
		int bottom = unwrapGdsInt(arguments, 1);
		int right  = unwrapGdsInt(arguments, 2);
		int top = unwrapGdsInt(arguments, 3);
		Rectangle r = new Rectangle(left, bottom, right, top);
		return r;
	}
}
