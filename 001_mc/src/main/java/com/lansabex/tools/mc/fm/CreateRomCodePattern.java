package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.pattern.PatternName;
import com.lansabex.tools.mc.rom3.code.pattern.RomCodeGeneration;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CreateRomCodePattern class creates a ROM code according to a pattern.
 */

public class CreateRomCodePattern extends AbstractFunction {

   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fName
    *           the function name.
    */
   public CreateRomCodePattern(final Main main, final String fName) {
      super(main, fName);
   }

   /* (non-Javadoc)
    * @see com.lansabex.tools.mc.fm.AbstractFunction#execute(java.util.List)
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final int word = unwrap(arguments, 0, Integer.class);
      final int bit = unwrap(arguments, 1, Integer.class);
      final int mux = unwrap(arguments, 2, Integer.class);
      final String patternNameString = unwrap(arguments, 3, String.class);
      final RomCodeGeneration rg = new RomCodeGeneration();
      // valueOf accepts only the exact, case-sensitive enum constant name. Any other string throws
      // IllegalArgumentException, which is not a TemplateModelException. word, bit and mux are
      // unboxed to int, so null throws.
      final PatternName patternName = PatternName.valueOf(patternNameString);
      final RomCode romCode = rg.generateRomCodePattern(patternName, word, bit, mux);
      return romCode;
   }
}
