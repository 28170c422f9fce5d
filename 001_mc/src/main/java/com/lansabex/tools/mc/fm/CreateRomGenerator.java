/*
 * Builds a RomGenerator from seven positional template-function arguments: word, bit and mux
 * counts, a ROM code string, a ROM name, an output directory and a temporary directory. All seven
 * are required and passed straight to the constructor, and the generator is returned to the
 * calling template.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.RomGenerator;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CreateRomGenerator class creates a RomGenerator.
 */
public class CreateRomGenerator extends AbstractFunction {

   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fName
    *           the function name.
    */
   public CreateRomGenerator(final Main main, final String fName) {
      super(main, fName);
   }

   /* (non-Javadoc)
    * @see com.lansabex.tools.mc.fm.AbstractFunction#execute(java.util.List)
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      // The counts are unboxed into int, so a null from unwrap would throw NullPointerException.
      final int word = unwrap(arguments, 0, Integer.class);
      final int bit = unwrap(arguments, 1, Integer.class);
      final int mux = unwrap(arguments, 2, Integer.class);
      final String romCode = unwrap(arguments, 3, String.class);
      final String romName = unwrap(arguments, 4, String.class);
      final String outDir = unwrap(arguments, 5, String.class);
      final String tempDir = unwrap(arguments, 6, String.class);

      final RomGenerator rg = new RomGenerator(word, bit, mux, romCode, romName, outDir, tempDir);
      return rg;
   }
}
