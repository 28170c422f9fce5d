/*
 * SAX exception raised when the rows attribute is absent or empty; its message takes the current
 * line number from the parser's locator.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NotFoundRowsAttributeException extends SAXException {
	private static final long serialVersionUID = 3944731739525526761L;

	public NotFoundRowsAttributeException(Locator locator) {
		super("Not found the value of rows attribute at line " + locator.getLineNumber() + " of XML file");
	}
}
