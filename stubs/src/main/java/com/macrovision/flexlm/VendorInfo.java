// Stand-in for com.macrovision.flexlm.VendorInfo of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): the vendor a licence is asked for. The stand-in server
// checks no key, so the vendor's keys and seeds are not part of it.
package com.macrovision.flexlm;

public abstract class VendorInfo {
    public abstract String getVendorName();
}
