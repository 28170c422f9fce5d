/*
 * Parse error for an absent attribute value; the message gives the attribute name and the
 * locator's current line, so l must be non-null.
 */
package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NullAttributeValueException extends SAXException {

	private static final long serialVersionUID = 1L;
	
	public NullAttributeValueException(String attrName, Locator l) {
		super("The value of attribute \"" + attrName + "\" is null at line " + l.getLineNumber());
	}

}
