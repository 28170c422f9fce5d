package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This exception is thrown when attribute is not type of non-negative integer.
 *
 */
public class NotBeNonNegativeIntegerException extends SAXException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Zero is accepted here. l must not be null, since its line goes into the message.
	 */
	public NotBeNonNegativeIntegerException(String attr, Locator l) {
		super("The value of attribute \"" + attr + "\" must be non-negative integer at line: " + l.getLineNumber());
	}
}
