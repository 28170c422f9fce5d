/*
 * Template function that reads the file named by its single string argument through
 * FileUtils.getFileContentLine and returns that list of lines to the template unchanged.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.FileUtils;

import freemarker.template.TemplateModel;

import java.util.List;

/**
 * Reads a text file and returns its lines.
 */
public class ReadTextFile extends AbstractFunction {
	public ReadTextFile(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws Exception {
		String file = this.unwrap(arguments, 0, String.class);
		List<String> list = FileUtils.getFileContentLine(file);
		return list;
	}
}
