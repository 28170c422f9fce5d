package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CheckLicenseServer class checks out and checkins a Flexlm Feature. If the checkout and checkin is successful,
 * then the function returns NO_ERROR, otherwise, it will return the error message.
 */
public class CheckLicenseServer extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckLicenseServer(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Checks out license and check in back.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      final String licenseServer = unwrap(arguments, 0, String.class);
      final String feature = unwrap(arguments, 1, String.class);
      final FlexlmLicense flexlic;
      // A failure while creating the license or checking it out is returned as its message instead
      // of being thrown. The template can then compare the result with NO_ERROR.
      try {
         flexlic = new FlexlmLicense(licenseServer, feature);
         flexlic.checkout();
      } catch (FlexlmLicenseError e) {
         return e.getMessage();
      }
      // The checkin runs only after a successful checkout and releases the feature again. A
      // checkin failure is also logged at error level before its message is returned.
      try {
         flexlic.checkin();
      } catch (FlexlmLicenseError e) {
         Logger.logger.error(e.getMessage());
         return e.getMessage();
      }
      return NO_ERROR;
   }
}
