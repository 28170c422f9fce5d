package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CellNameUniquification;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

/**
 * {@link VerilogModuleNameUniquification} implements Freemarker function that modifies 
 * a given Verilog file provided as input in such a way that all the modules contained 
 * in the file have unique names.
 *
 */
public class VerilogModuleNameUniquification extends AbstractFunction {


	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name as visible from Freemarker
	 */
	public VerilogModuleNameUniquification(final Main main, final String fname) {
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
		// The sixth argument is optional; when omitted, postfix defaults to false.
		Boolean postfix = unwrap(arguments, 5, Boolean.class, false);

		// This is fully qualified because this Freemarker function has the same simple name as the
		// Verilog implementation class.
		CellNameUniquification uni = new com.lansabex.tools.mc.verilog.VerilogModuleNameUniquification();
		try {
			uni.uniquify(inputFile, outputFile, memoryName, compilerName, prefix, postfix);
		} catch (ParseException e) {
			throw new TemplateModelException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TemplateModelException(e.getMessage(), e);
		}
		return VOID;
	}

}
