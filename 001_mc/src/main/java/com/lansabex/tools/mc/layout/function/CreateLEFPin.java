/*
 * Template function that builds a pin object from three arguments in a fixed order: the pin name,
 * its use and its direction. The pin is returned to the template and is not attached to any cell
 * here.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.lef.DIRECTION;
import com.lansabex.tools.mc.layout.lef.PIN;
import com.lansabex.tools.mc.layout.lef.USE;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateLEFPin extends AbstractLayoutFunction {

	public CreateLEFPin(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String name = unwrap(arguments, 0, String.class);
		USE use = unwrap(arguments, 1, USE.class);
		DIRECTION direction = unwrap(arguments, 2, DIRECTION.class);
		PIN pin = new PIN(name, use, direction);
		return pin;
	}
}
