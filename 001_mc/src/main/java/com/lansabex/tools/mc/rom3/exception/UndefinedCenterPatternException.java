package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.SAXException;

/**
 * This exception is thrown when center pattern which belongs bit is undefined.
 *
 */
public class UndefinedCenterPatternException extends SAXException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the center pattern name is reported.
	 */
	public UndefinedCenterPatternException(String cenPat) {
		super("The center pattern \"" + cenPat + "\" is undefined");
	}

}
