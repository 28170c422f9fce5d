/*
 * Template function that ignores its arguments and returns a new, separate obstruction object on
 * every call.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.lef.OBS;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class CreateLEFObs extends AbstractLayoutFunction {

	public CreateLEFObs(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		return new OBS();
	}
}
