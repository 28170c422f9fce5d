/*
 * Narrower form of InvalidAttributeValueException, so handlers that catch the parent also catch
 * it.
 */
package com.lansabex.tools.mc.rom3.exception;

public class InvalidNumberException extends InvalidAttributeValueException {

	private static final long serialVersionUID = 1L;

	public InvalidNumberException(String message) {
		super(message);
	}
	
}
