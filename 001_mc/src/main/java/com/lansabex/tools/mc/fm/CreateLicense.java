package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.flexnet.FlexlmLicense;
import com.lansabex.tools.mc.flexnet.FlexlmLicenseError;
import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * The CreateLicense class creates an FlexlmLicense. The user may checkout this feature later if it is needed.
 */
public class CreateLicense extends AbstractFunction {
   /**
    * @param main
    *           the main instance which contains the configuration parameters
    * @param fname
    *           the function name.
    */
   public CreateLicense(final Main main, final String fname) {
      super(main, fname);
   }

   /**
    * Creates a Flexlm license object for a license feature of a license server without checking it out. It returns
    * the Flexlm license error if the creation is unsuccessful.
    */
   @Override public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
      /**
       * Get the license server host@port and a license feature.
       */
      final String licenseServer = unwrap(arguments, 0, String.class);
      final String feature = unwrap(arguments, 1, String.class);
      // Only the license object is built, with no checkout, so nothing is held on the server yet.
      // A failure is returned as the error object rather than thrown, so the caller must check the
      // result type.
      try {
         final FlexlmLicense flexlic = new FlexlmLicense(licenseServer, feature);
         return flexlic;
      } catch (FlexlmLicenseError e) {
         return e;
      }
   }
}
