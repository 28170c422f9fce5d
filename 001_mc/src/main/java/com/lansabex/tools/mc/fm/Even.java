package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The Even class chooses a value depending on whether a number is even.
 */
public class Even extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public Even(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Returns e if the number n is even, otherwise o.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final int n = unwrap(arguments, 0, Integer.class);
      final Object e = unwrap(arguments, 1, Object.class);
      final Object o = unwrap(arguments, 2, Object.class);
      // Java's % keeps the sign of the dividend, so an odd negative n gives -1. Comparing with
      // zero still chooses correctly: -3 picks o and -4 picks e.
      return ((n % 2) == 0 ? e : o);
   }
}
