// Stand-in for com.macrovision.flexlm.FlexlmException of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): a licensing error, given by a message or by FlexLM error numbers.
package com.macrovision.flexlm;

public class FlexlmException extends Exception {
    private static final long serialVersionUID = 1L;

    public FlexlmException(String message) {
        super(message);
    }

    public FlexlmException(int major, int minor) {
        super("FlexLM error " + major + "," + minor);
    }
}
