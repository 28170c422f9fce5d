/*
 * Checked exception with the four usual Exception constructors: none, message, cause, and message
 * with cause. Each passes its arguments straight to the superclass.
 */
package com.lansabex.tools.mc.layout.exception;

public class XDecIndexOutOfBoundException extends Exception {

    private static final long serialVersionUID = -5395502778439777069L;

    public XDecIndexOutOfBoundException() {
        super();
    }

    public XDecIndexOutOfBoundException(String msg) {
        super(msg);
    }

    public XDecIndexOutOfBoundException(Throwable cause) {
        super(cause);
    }

    public XDecIndexOutOfBoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
