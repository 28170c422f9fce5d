package com.lansabex.tools.mc.flexnet;

import com.macrovision.flexlm.FlexlmException;

import org.junit.Test;

public class FlexlmLicenseTest
{
  @Test
  public void testFlexlmLicense() throws FlexlmException, FlexlmLicenseError
  {
    FlexlmLicense flexlm = new FlexlmLicense("@localhost&/sim/mc/usr/user/tool/license/FLEXnet_REL_x86_v10.8.6/i86_re3/vendor_define.lic", "all");
    flexlm.checkout();
  }
}
