/*
 * Template function that builds a BistGenerator from its four string arguments (variable file,
 * data mapping, template directory and output directory) and runs generate, returning VOID.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.template.BistGenerator;

import freemarker.template.TemplateModel;

import java.util.List;

public class GenBist extends AbstractFunction {

	public GenBist(Main main, String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String variableFile = unwrap(arguments, 0, String.class);
		String dataMapping = unwrap(arguments, 1, String.class);
		String bistTemplateDir = unwrap(arguments, 2, String.class);
		String bistOutDir = unwrap(arguments, 3, String.class);
		
		// A new generator is made on every call, so nothing carries over between calls.
		BistGenerator bg = new BistGenerator(main, variableFile, dataMapping, bistTemplateDir, bistOutDir);
		bg.generate();
		return VOID;
	}
}
