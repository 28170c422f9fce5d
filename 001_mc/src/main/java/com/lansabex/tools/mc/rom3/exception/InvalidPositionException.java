package com.lansabex.tools.mc.rom3.exception;

/**
 * This exception is thrown when position of cell is illegal.
 *
 */
public class InvalidPositionException extends Exception {
	/**
	 * A checked exception carrying only a message.
	 */
	private static final long serialVersionUID = 1L;
	
	public InvalidPositionException(String message) {
		super(message);
	}

}
