/*
 * Template function that takes no arguments and returns the static release date held by MainCmd.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.main.MainCmd;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * Returns the configured release date.
 */
public class ReleaseDate extends AbstractFunction {
	public ReleaseDate(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		// A null date fails the template call with an error that names the properties key and the
		// mm/dd/yyyy form it expects.
		if (MainCmd.releaseDate == null) {
			throw new TemplateModelException("Please add the key release.date=<mm/dd/yyyy> into the file compiler.properties");
		}
		return MainCmd.releaseDate;
	}
}
