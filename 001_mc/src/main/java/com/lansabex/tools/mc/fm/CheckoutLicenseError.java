package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CheckoutLicenseError function checks if a license checkout result is an error.
 */
public class CheckoutLicenseError extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckoutLicenseError(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Returns false if the result is a list starting with a flexlm license, true otherwise.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      /**
       * Get the result of a license checkout.
       */
      final Object lics = unwrap(arguments, 0, Object.class);

      // Only a non-empty list whose first element is a FlexlmLicense counts as success, which is
      // the shape CheckoutLicenses returns. A list of messages, an empty list or any other value
      // yields TRUE.
      if (lics instanceof List) {
         final List list = (List) lics;
         if (list.size() > 0) {
            final Object o = list.get(0);
            if (o instanceof FlexlmLicense) {
               return Boolean.FALSE;
            }
         }
      }

      return Boolean.TRUE;
   }
}
