/*
 * SAX exception raised when the columns attribute is absent or empty; its message takes the
 * current line number from the parser's locator.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NotFoundColumnsAttributeException extends SAXException {
	private static final long serialVersionUID = 3042664622638678868L;

	public NotFoundColumnsAttributeException(Locator locator) {
		super("Not found the value of columns attribute at line " + locator.getLineNumber() + " of XML file");
	}
}
