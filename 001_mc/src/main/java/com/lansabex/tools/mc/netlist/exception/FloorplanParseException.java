/*
 * SAX exception for floorplan parse failures. It can wrap a non-SAX error, such as a number-format
 * failure, so parser callbacks can rethrow it.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.SAXException;

public class FloorplanParseException extends SAXException {
	private static final long serialVersionUID = 3467949498250022094L;

	public FloorplanParseException() {
		super();
	}
	
	public FloorplanParseException(String message) {
		super(message);
	}
	
	public FloorplanParseException(Exception e) {
		super(e);
	}
	
	public FloorplanParseException(String message, Exception e) {
		super(message, e);
	}
}
