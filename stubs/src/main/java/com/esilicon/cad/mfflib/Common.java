// Stand-in for com.esilicon.cad.mfflib.Common of the external LMFF (logical MFF) library:
// only the library version, which ShareLMFFFunctions logs.
package com.esilicon.cad.mfflib;

public class Common {
    public static String getVersion() {
        return "1.0 (stand-in)";
    }
}
