package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.core.Environment;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * {@link Var} freemarker function returns value of specified variable, or
 * null/undefined if it does not exists.
 *
 */
public class Var extends AbstractFunction {

	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name
	 */
	public Var(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
		String varName = unwrap(arguments, 0, String.class);
		// Looks the name up in the environment of the template currently being processed. An
		// undefined name returns null rather than failing.
		return Environment.getCurrentEnvironment().getVariable(varName);
	}
}
