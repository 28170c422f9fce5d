package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.netlist.NetlistGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CreateLogicalMFFGenerator class creates a netlist generator given a logical MFF template.
 */
public class CreateLogicalMFFGenerator extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CreateLogicalMFFGenerator(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Returns the NetlistGenerator created from the logical MFF template, the XML symbol path and the temporary
    * directory.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final String lmffTemplateFile = unwrap(arguments, 0, String.class);
      final String xmlSymbolPath = unwrap(arguments, 1, String.class);
      final String lmffTempDir = unwrap(arguments, 2, String.class);
      // The three arguments are required and positional: template file, XML symbol path and
      // temporary directory. main is passed along so that the generator sees the same
      // configuration parameters.
      final NetlistGenerator netlistor = new NetlistGenerator(main, lmffTemplateFile, xmlSymbolPath, lmffTempDir);
      return netlistor;
   }
}
