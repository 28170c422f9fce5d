package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;
import com.lansabex.tools.mc.util.CommonUtils;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

/**
 * The Ceil class returns the ceiling of a decimal value.
 * 
 */
public class Ceil extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public Ceil(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * {get List of template model arguments and call functions in mc4j.}
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      // The value stays an exact BigDecimal until it is rounded up, so no binary rounding creeps
      // in. For example, 1.5 becomes 2, which CeilTest checks.
      final BigDecimal a = unwrap(arguments, 0, BigDecimal.class);
      return CommonUtils.ceil(a);
   }
}
