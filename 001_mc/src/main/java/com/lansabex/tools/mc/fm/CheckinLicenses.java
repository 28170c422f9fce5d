package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * The CheckinLicenses class checks in a list of flexlm licenses. If all checkins are successful, it returns NO_ERROR,
 * otherwise it returns the list of error messages.
 */
public class CheckinLicenses extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckinLicenses(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Checks in each of the given licenses.
    */
   @SuppressWarnings("unchecked")
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      /**
       * Get the list of licenses to check in.
       */
      final List<FlexlmLicense> lics = unwrap(arguments, 0, List.class);

      // Messages are collected instead of stopping at the first failure, so every license in the
      // list still gets a checkin attempt.
      final List<String> errorMessages = new ArrayList<String>();

      for (final FlexlmLicense lic : lics) {
         try {
            lic.checkin();
         } catch (FlexlmLicenseError e) {
            errorMessages.add(e.getMessage());
            Logger.logger.debug(e.getMessage());
         }
      }
      // The return type depends on the outcome. It is NO_ERROR when every checkin succeeds,
      // otherwise the messages in list order. An empty license list returns NO_ERROR.
      if (errorMessages.isEmpty()) {
         return NO_ERROR;
      } else {
         return errorMessages;
      }
   }
}
