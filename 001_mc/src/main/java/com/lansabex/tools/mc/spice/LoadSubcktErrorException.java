/*
 * Checked exception that reports a subckt which could not be loaded or matched.
 */
package com.lansabex.tools.mc.spice;

public class LoadSubcktErrorException extends Exception {
    private static final long serialVersionUID = 7710499055753102676L;

    public LoadSubcktErrorException(String msg) {
        super(msg);
    }
}
