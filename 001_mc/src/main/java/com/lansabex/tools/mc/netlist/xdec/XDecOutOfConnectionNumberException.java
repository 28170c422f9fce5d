package com.lansabex.tools.mc.netlist.xdec;

/**
 * Thrown by XDecRule when its connection number exceeds its cycle length.
 */
public class XDecOutOfConnectionNumberException extends Exception {

    /** Serial version UID. */
    private static final long serialVersionUID = 936549167457519180L;

    /**
     * Constructor.
     * 
     * @param msg The exception message.
     */
    public XDecOutOfConnectionNumberException(String msg) {
        super(msg);    
    }

}
