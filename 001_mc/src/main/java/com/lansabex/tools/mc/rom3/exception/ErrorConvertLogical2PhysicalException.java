/*
 * Checked exception for a failed logical-to-physical conversion, always carrying one fixed
 * message.
 */
package com.lansabex.tools.mc.rom3.exception;

public class ErrorConvertLogical2PhysicalException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorConvertLogical2PhysicalException() {
		super("Converting from logical to physical can have some mikstakes");
	}
}
