// Stand-in for com.macrovision.flexlm.FeatureSpecifier of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): the name and version of a licensed feature.
package com.macrovision.flexlm;

public class FeatureSpecifier {
    private final String name;
    private final String version;

    public FeatureSpecifier(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
