// Stand-in for com.macrovision.flexlm.License of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact). It stands for a licence server that always refuses:
// checkout throws a FlexlmException naming the feature and the server, whatever is given.
package com.macrovision.flexlm;

public class License {
    private final FeatureSpecifier feature;
    private final String server;
    private final VendorInfo vendor;

    /**
     * @param spec the licence server, port@host, several joined by '&'
     * @param data heartbeats start only once a licence is granted, which never happens here
     */
    public License(FeatureSpecifier feature, String spec, VendorInfo vendor, ConnectionData data) {
        this.feature = feature;
        this.server = spec;
        this.vendor = vendor;
    }

    public FeatureSpecifier getFeatureSpecifier() {
        return feature;
    }

    public void checkout(int count) throws FlexlmException {
        throw new FlexlmException(String.format(
                "License server \"%s\" refused %d license(s) of feature \"%s\" version %s for vendor %s",
                server, count, feature.getName(), feature.getVersion(), vendor.getVendorName()));
    }

    public void checkin() throws FlexlmException {
        throw new FlexlmException(String.format("Feature \"%s\" is not checked out from license server \"%s\"",
                feature.getName(), server));
    }
}
