package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The Date class creates the current date.
 */
public class Date extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public Date(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * {get List of template model arguments and call functions in mc4j.}
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      // The fully qualified name is needed because this class is itself called Date. A new object
      // is created per call, so each call yields the current time. The arguments are ignored.
      return new java.util.Date();
   }
}
