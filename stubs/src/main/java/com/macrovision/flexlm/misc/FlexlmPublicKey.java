// Stand-in for com.macrovision.flexlm.misc.FlexlmPublicKey of the proprietary FlexLM Java client
// (flexlm.jar, no public artifact): a vendor's public key given in hexadecimal. The stand-in
// licence server verifies nothing with it.
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {
    private static final long serialVersionUID = 1L;

    private final String vendor;
    private final String hex;

    public FlexlmPublicKey(String vendor, String hex) {
        this.vendor = vendor;
        this.hex = hex;
    }

    public String getAlgorithm() {
        return "FLEXlm " + vendor;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return new BigInteger(hex, 16).toByteArray();
    }
}
