package com.lansabex.tools.mc.rom3.exception;

/**
 * Exception thrown when a ROM code is not valid.
 *
 */
public class InvalidRomCodeFormatException extends Exception {

	/**
	 * A fixed serialVersionUID: changing it stops earlier serialized instances from deserializing.
	 * The cause forms let parse errors be wrapped.
	 */
	private static final long serialVersionUID = -1576539879361638977L;

	/**
	 * Creates new exception without details.
	 */
	public InvalidRomCodeFormatException() {
	}
	
	/**
	 * Creates new exception with given error message.
	 * 
	 * @param message the error message
	 */
	public InvalidRomCodeFormatException(String message) {
		super(message);
	}
	
	/**
	 * Creates new exception with given error cause.
	 *
	 * @param cause the cause of error
	 */
	public InvalidRomCodeFormatException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates new exception with given error message and error cause.
	 * 
	 * @param message the error message
	 * @param cause the cause of error
	 */
	public InvalidRomCodeFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
