/*
 * Exposes SPICE subcircuit renaming to templates. The six arguments are unwrapped in a fixed order
 * and handed to the uniquifier from the spice package through the CellNameUniquification
 * interface. Parse and I/O failures are rethrown as template errors, so the template run stops
 * with the original exception kept as the cause.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CellNameUniquification;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

/**
 * Freemarker custom function to perform SPICE subcircuit names uniquification
 *
 */
public class SpiceSubcktNameUniquification extends AbstractFunction {

	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name as visible from Freemarker
	 */
	public SpiceSubcktNameUniquification(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
		/* Unwrap arguments */
		String inputFile = unwrap(arguments, 0, String.class);
		String outputFile = unwrap(arguments, 1, String.class);
		String memoryName = unwrap(arguments, 2, String.class);
		String compilerName = unwrap(arguments, 3, String.class);
		String prefix = unwrap(arguments, 4, String.class);
		// The trailing false is the fallback for the sixth argument, so postfix is false when a
		// template passes only five values.
		Boolean postfix = unwrap(arguments, 5, Boolean.class, false);

		// The fully qualified name is needed because this template function class has the same
		// simple name as the spice implementation.
		CellNameUniquification uni = new com.lansabex.tools.mc.spice.SpiceSubcktNameUniquification();
		try {
			uni.uniquify(inputFile, outputFile, memoryName, compilerName, prefix, postfix);
		} catch (ParseException e) {
			throw new TemplateModelException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TemplateModelException(e.getMessage(), e);
		}
		// A successful call yields VOID because its only effect is writing outputFile.
		return VOID;
	}
}
