/*
 * Copies a Verilog file line by line and drops each module whose header names a module that the
 * loader reports as empty. The loader comes from the shared Freemarker variable built from
 * viewType, so a template must publish it before this function is called. writeFlag drives the
 * copying: it is cleared at the header of an empty module and set again at the next endmodule
 * line, which is dropped too.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link VerilogRemoveEmptyModule} is Freemarker function that removes from Verilog file
 * all the Verilog modules which contains no Verilog statement (empty module, with just
 * listing of input/ouputs). <br/>
 * This function requires the specific VIEW previously defined as Freemarker variable,
 * containing VerilogModuleLoader instance (see {@link View})
 *
 */
public class VerilogRemoveEmptyModule extends AbstractFunction {

	/**
	 * Class constructor
	 *
	 * @param main
	 *            Main instance
	 * @param fname
	 *            Function name as visible from Freemarker
	 */
	public VerilogRemoveEmptyModule(final Main main, final String fname) {
		super(main, fname);
	}

	@Override
	public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
		/* Unwrap arguments */
		String viewType = unwrap(arguments, 0, String.class);
		String inputFile = unwrap(arguments, 1, String.class);
		String outputFile = unwrap(arguments, 2, String.class);

        Configuration configuration = main.getConfiguration();
        BeansWrapper beansWrapper = main.getBeansWrapper();
        // For example, a viewType of "RTL" looks up the variable "RTL_MODULE_LOADER".
        TemplateModel model = configuration.getSharedVariable(viewType + "_MODULE_LOADER");
        if (model == null) {
            throw new TemplateModelException("Could not find variable " + viewType + "_MODULE_LOADER");
        }
        VerilogModuleLoader moduleLoader = (VerilogModuleLoader) beansWrapper.unwrap(model, VerilogModuleLoader.class);

        boolean writeFlag = false;
        PrintStream writer = null;
        try {
            writer = new PrintStream(new FileOutputStream(outputFile));
            // writeFlag starts true once the output opens, so lines before the first module, such
            // as comments and defines, are copied.
            writeFlag = true;
        } catch (IOException e) {
            throw new TemplateModelException(e.getMessage(), e);
        }

        try {
            BufferedReader buf = new BufferedReader(new FileReader(inputFile));
            Pattern pattern;
            Matcher matcher;
            String line = null;
            String name = "";
            while ((line = buf.readLine()) != null) {
                // A header only matches when the name is followed by whitespace and then "(" on
                // the same line. "module foo (a);" matches, but "module foo(a);" does not, so that
                // module is copied even if it is empty.
                pattern = Pattern.compile("^\\s*module\\s+([0-9A-Za-z_]+)\\s+\\(.*$");
                matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    name = matcher.group(1);
                    Module module = moduleLoader.getModuleByName(name);
                    // A name the loader does not know gives null, and that module is copied
                    // unchanged.
                    if (module != null) {
                        if (module.isEmpty()) {
                            writeFlag = false;
                            Logger.logger.debug("Removing module " + name);
                            // continue keeps the header line itself out of the output.
                            continue;
                        }
                    }
                }
                // The endmodule test runs only while skipping. The endmodule of a kept module
                // falls through and is written by the copy step below.
                if (!writeFlag) {
                    pattern = Pattern.compile("^\\s*endmodule.*$");
                    matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        writeFlag = true;
                        // continue drops the closing endmodule, and copying starts again from the
                        // next line.
                        continue;
                    }
                }
                if (true == writeFlag) {
                    writer.println(line);
                }
            }
            buf.close();
            writer.close();
        } catch(IOException e){
            throw new TemplateModelException(e.getMessage(), e);
        }

        return VOID;
    }
}
