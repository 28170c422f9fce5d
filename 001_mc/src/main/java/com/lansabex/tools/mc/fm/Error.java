package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The Error class logs formatted error messages.
 */
public class Error extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public Error(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Formats the message from the format and the remaining arguments and logs it at error level.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final Logger logger = Logger.getLogger();
      final String format = unwrap(arguments, 0, String.class);
      // Every argument after the format string becomes a format argument. Within this package the
      // class name hides java.lang.Error, so that type needs its full name here. String.format
      // throws on missing arguments.
      final Object[] args = new Object[arguments.size() - 1];
      for (int i = 0; i < args.length; ++i) {
         final Object arg = unwrap(arguments, 1 + i, Object.class);
         args[i] = arg;
      }

      final String message = String.format(format, args);
      logger.error(message);

      return VOID;
   }
}
