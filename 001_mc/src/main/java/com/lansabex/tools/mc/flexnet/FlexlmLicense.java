package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.lansabex.tools.mc.logger.Logger;

public class FlexlmLicense implements FlexlmConstants
{
  private String version = "2.0";
  private License license = null;

  public FlexlmLicense(String licenseServer, String feature) throws FlexlmLicenseError
  {
    try {
      VendorInfo vendorInfo = getVendorInfo();
      FeatureSpecifier fs = null;
      if (feature == null) {
        throw new IllegalArgumentException("License feature is null");
      }
      fs = new FeatureSpecifier(feature, version);
      LicenseConnectionData data = new LicenseConnectionData();
      if (licenseServer == null) {
        throw new IllegalArgumentException("License server is null");
      }
      String licSpec = licenseServer.replace(':', '&');
      license = new License(fs, licSpec, vendorInfo, data);  
    } catch (FlexlmException e) {
        throw new FlexlmLicenseError("Error happened while creating license: " + e.getMessage(), e);
    }
  }

  private VendorInfo getVendorInfo() throws FlexlmException
  {
    VendorInfo vendorInfo = new SDSLICInfo();
    return vendorInfo;
  }

  public void checkout() throws FlexlmLicenseError
  {
    Logger logger = Logger.getLogger();
    logger.debug("Check out license " + license);      
    try {
      license.checkout(1);
    } catch (FlexlmException e) {
        throw new FlexlmLicenseError(String.format(
                "Error happened while checking out license feature \"%s\" : %s",
                license.getFeatureSpecifier().getName(),
                e.getMessage()), e);
    }
  }

  public void checkin() throws FlexlmLicenseError
  {
    Logger logger = Logger.getLogger();
    logger.debug("Check in license " + license);      
    try {
      license.checkin();
    }
    catch (FlexlmException e)
    {
        throw new FlexlmLicenseError(String.format(
                "Error happened while checking in license feature \"%s\" : %s",
                license.getFeatureSpecifier().getName(),
                e.getMessage()), e);
    }
  }
}
