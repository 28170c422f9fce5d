/*
 * Checked exception built from a message, a cause, or both.
 */
package com.lansabex.tools.mc.verilog;

public class LoadVerilogModuleErrorException extends Exception {
	
	private static final long serialVersionUID = 7710499055753102676L;


	public LoadVerilogModuleErrorException(String msg) {
		super(msg);
	}
	
	/**
	 * Accepts only an Exception cause; the message then comes from the cause.
	 */
	public LoadVerilogModuleErrorException(Exception cause) {
		super(cause);
	}
	
	public LoadVerilogModuleErrorException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
