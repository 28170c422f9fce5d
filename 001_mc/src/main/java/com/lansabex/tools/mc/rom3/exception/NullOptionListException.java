/*
 * Checked exception for a null list of option definitions, where each definition gives a type and
 * whether the option is required.
 */
package com.lansabex.tools.mc.rom3.exception;

public class NullOptionListException extends Exception {

	private static final long serialVersionUID = 1L;

	public NullOptionListException() {
		super("The list which contains definitions (type and required/optional) of options is null");
	}
}
