/*
 * SAX exception raised when the symbol attribute is absent or empty; its message takes the current
 * line number from the parser's locator.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NotFoundSymbolAttributeException extends SAXException {
	private static final long serialVersionUID = 1002628278342891226L;

	public NotFoundSymbolAttributeException(Locator locator) {
		super("Not found the value of symbol attribute at line " + locator.getLineNumber() + " of XML file");
	}
}
