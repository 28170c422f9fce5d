/*
 * Checked exception for an option whose type is not int, long, boolean or String.
 */
package com.lansabex.tools.mc.rom3.exception;

public class UnusedTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnusedTypeException() {
		super("The type of options must be one of types (int, long, boolean, String)");
	}

}
