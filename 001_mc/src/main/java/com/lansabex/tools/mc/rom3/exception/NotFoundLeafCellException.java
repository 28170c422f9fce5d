/*
 * Checked exception reporting that no leaf cell with the given name was found.
 */
package com.lansabex.tools.mc.rom3.exception;

public class NotFoundLeafCellException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundLeafCellException(String cellName) {
		super("The leaf cell " + cellName + " is not found");
	}

}
