/*
 * Template function that adds a file appender for the given path to the logger, so log output from
 * then on also goes to that file.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

/**
 * This function is used for create a log file for logger
 */
public class SetLogFile extends AbstractFunction {
	public SetLogFile(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		String file = this.unwrap(arguments, 0, String.class);
		try {
			Logger.addFileAppender(file);
		} catch (IOException e) {
			// An IO error while adding the appender fails the template call.
			throw new TemplateModelException(e);
		}
		return VOID;
	}
}
