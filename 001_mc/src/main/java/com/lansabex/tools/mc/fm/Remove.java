/*
 * Template function that deletes files: each argument is unwrapped as a file name string, and all
 * the names are passed together to FileUtils.rm.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * remove files
 */
public class Remove extends AbstractFunction {
	public Remove(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		// With no arguments, an empty array is passed on.
		String[] files = new String[arguments.size()];
		for (int i = 0; i < arguments.size(); i++) {
			String t = this.unwrap(arguments, 0 + i, String.class);
			files[i] = t;
		}
		
		FileUtils.rm(files);
		return VOID;
	}
}
