/*
 * Template function that stores a value under a name as a shared variable of the main
 * configuration, where templates rendered with that configuration can read it.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * <p>Set global variable from template </p>
 */
public class SetGlobalVariable extends AbstractFunction {

	public SetGlobalVariable(final Main main, final String fName) {
		super(main, fName);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String name = this.unwrap(arguments, 0, String.class);
		Object obj = this.unwrap(arguments, 1, Object.class);
		// Reusing a name replaces the earlier value.
		this.main.getConfiguration().setSharedVariable(name, obj);
		return VOID;
	}
}
