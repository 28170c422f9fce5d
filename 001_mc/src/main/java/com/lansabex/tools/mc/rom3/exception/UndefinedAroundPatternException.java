package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.SAXException;

/**
 * This exception is thrown when around pattern is corresponding to no center pattern
 *
 */
public class UndefinedAroundPatternException extends SAXException {
	private static final long serialVersionUID = 1L;
	
	public UndefinedAroundPatternException(String message) {
		super(message);
	}
	
	/**
	 * Unlike ConflictPatternMapException there is no Locator, so no line number. The argument
	 * order is top, bottom, left, right.
	 */
	public UndefinedAroundPatternException(String centerPat, String topPat, String bottomPat, String leftPat, String rightPat) {
		super("Error at the center pattern \"" + centerPat + "\", the around pattern (top \"" + topPat + "\", bottom \"" + bottomPat + "\", left \"" + leftPat + "\" and right \"" + rightPat + "\") is undefined");
	}
}
