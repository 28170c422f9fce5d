/*
 * Checked exception for an out-of-range xdec index, offering the four standard constructors: no
 * argument, message, cause, and message with cause.
 */
package com.lansabex.tools.mc.netlist.exception;

public class XDecIndexOutOfBoundException extends Exception {
	private static final long serialVersionUID = -5395502778439777069L;

	public XDecIndexOutOfBoundException() {
		super();
	}

	public XDecIndexOutOfBoundException(String message) {
		super(message);
	}
	
	public XDecIndexOutOfBoundException(Throwable cause) {
		super(cause);
	}

	public XDecIndexOutOfBoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
