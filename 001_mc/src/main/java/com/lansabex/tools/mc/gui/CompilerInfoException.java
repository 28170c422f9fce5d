/*
 * Checked exception that carries only a message, with no cause.
 */
package com.lansabex.tools.mc.gui;

public class CompilerInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompilerInfoException(String message) {
		super(message);
	}
}
