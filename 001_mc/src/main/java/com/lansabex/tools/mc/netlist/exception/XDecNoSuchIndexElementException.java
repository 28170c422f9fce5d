/*
 * Checked exception for a missing xdec index element; it carries only the caller's message.
 */
package com.lansabex.tools.mc.netlist.exception;

public class XDecNoSuchIndexElementException extends Exception {

	private static final long serialVersionUID = 2549909665420710255L;
	public XDecNoSuchIndexElementException(String message) {
		super(message);
	}

}
