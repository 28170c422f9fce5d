package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CheckoutLicense class checks out a license feature from license server. If the checkout is successful, it
 * returns the flexlm license object, so that the checkin can be performed later. If checkout is failed, the function
 * returns the flexlm license error.
 */
public class CheckoutLicense extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CheckoutLicense(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Checks out a license feature from license server.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      /**
       * Get the license server and the license feature that we want to request.
       */
      final String licenseServer = unwrap(arguments, 0, String.class);
      final String feature = unwrap(arguments, 1, String.class);

      // On success the license object is returned so that it can be checked in later. On failure
      // the FlexlmLicenseError object itself is returned rather than thrown, so callers must tell
      // the two result types apart.
      try {
         final FlexlmLicense flexlic = new FlexlmLicense(licenseServer, feature);
         flexlic.checkout();
         return flexlic;
      } catch (FlexlmLicenseError e) {
         return e;
      }
   }
}
