/*
 * Checked exception naming a word line whose bit count in a physical bitmap is wrong.
 */
package com.lansabex.tools.mc.rom3.exception;

public class InvalidPhysicalBitMapException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public InvalidPhysicalBitMapException(int line) {
		super("The bit number on word line " + line + "is incorrect");
	}

}
