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
 * The CheckoutLicenses class checks out license features from license server. If the checkout is successful, it
 * returns the flexlm licenses object, so that the checkin can be performed later. If any checkout is failed, the
 * licenses already checked out are checked in again and the function returns the error messages.
 */
public class CheckoutLicenses extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckoutLicenses(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Checks out license features from license server.
    */
   @SuppressWarnings("unchecked")
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      /**
       * Get the license server host@port, and a list of license features that we want to request.
       */
      final String licenseServer = unwrap(arguments, 0, String.class);
      final List<String> features = unwrap(arguments, 1, List.class);

      // These are the licenses checked out so far. They are kept so that they can be released
      // again if another feature fails.
      final List<FlexlmLicense> lics = new ArrayList<FlexlmLicense>();

      final List<String> errorMessages = new ArrayList<String>();

      // Every feature is attempted even after a failure, so the message list reports all failing
      // features, not only the first one.
      for (final String feature : features) {
         try {
            final FlexlmLicense flexlic = new FlexlmLicense(licenseServer, feature);
            flexlic.checkout();
            lics.add(flexlic);
         } catch (FlexlmLicenseError e) {
            errorMessages.add(e.getMessage());
            Logger.logger.debug(e.getMessage());
         }
      }
      // The result is all or nothing. On any failure, the licenses that did succeed are checked in
      // again so that none stay held, and checkin errors are appended after the checkout errors.
      // The caller receives either a list of FlexlmLicense or a list of String.
      if (errorMessages.isEmpty()) {
         return lics;
      } else {
         for (final FlexlmLicense lic : lics) {
            try {
               lic.checkin();
            } catch (FlexlmLicenseError e) {
               errorMessages.add(e.getMessage());
               Logger.logger.debug(e.getMessage());
            }
         }
         return errorMessages;
      }
   }
}
