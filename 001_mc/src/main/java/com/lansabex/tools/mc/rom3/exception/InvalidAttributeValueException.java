/*
 * Parse error for a rejected attribute value, carrying either a caller-built message or one built
 * from the attribute's name, line and value.
 */
package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class InvalidAttributeValueException extends SAXException {

	private static final long serialVersionUID = 1L;

	public InvalidAttributeValueException(String message) {
		super(message);
	}
	
	/**
	 * The locator l must be non-null, since its current line number goes into the message.
	 */
	public InvalidAttributeValueException(String attrName, Locator l, String value) {
		super("The value of attribute \"" + attrName + "\" is invalid at line " + l.getLineNumber() + ": \"" + value + "\"");
	}
}
