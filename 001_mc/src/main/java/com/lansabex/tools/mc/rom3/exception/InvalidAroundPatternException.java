package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This exception is thrown when around pattern is invalid.
 *
 */
public class InvalidAroundPatternException extends SAXException {

	private static final long serialVersionUID = 1L;

	/**
	 * The line is read at construction, so create this during parsing.
	 */
	public InvalidAroundPatternException(Locator locator) {
		super("Invalid around pattern at line " + locator.getLineNumber());
	}
	
}
