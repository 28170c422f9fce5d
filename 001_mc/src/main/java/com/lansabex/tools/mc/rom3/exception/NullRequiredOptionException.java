/*
 * Checked exception naming a required option that was given no value.
 */
package com.lansabex.tools.mc.rom3.exception;

public class NullRequiredOptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NullRequiredOptionException(String optionName) {
		super("The value of option \"" + optionName + "\" is required");
	}
}
