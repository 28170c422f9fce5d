/*
 * Checked exception for a missing symbol; it carries only the caller's message.
 */
package com.lansabex.tools.mc.netlist.exception;

public class NoSuchSymbolException extends Exception {

	private static final long serialVersionUID = -3479812836976761080L;

	public NoSuchSymbolException(String msg) {
		super(msg);
	}
}
