/*
 * Checks whether a value is an instance of a class given by its fully qualified name.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class InstanceOf extends AbstractFunction {

	public InstanceOf(Main main, String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		  Object o = unwrap(arguments, 0, Object.class);
		  String className = unwrap(arguments, 1, String.class);
		  try {
			Class<?> clazz = Class.forName(className);
			return clazz.isInstance(o);
		} catch (ClassNotFoundException e) {
			// An unknown class name returns the exception object instead of a Boolean, so callers
			// must check the result's type.
			return e;
		}
	}
}
