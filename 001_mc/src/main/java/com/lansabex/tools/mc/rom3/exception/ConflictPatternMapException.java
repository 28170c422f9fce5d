/*
 * Defines a parse error for two around patterns that map to the same center pattern. It extends
 * SAXException, so a SAX content handler can throw it from its callbacks to stop parsing.
 */
package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This exception is thrown when two around patterns match to the same center pattern.
 *
 */
public class ConflictPatternMapException extends SAXException {
	private static final long serialVersionUID = 1L;
	
	public ConflictPatternMapException() {
	}
	
	public ConflictPatternMapException(String message) {
		super(message);
	}
	
	/**
	 * Builds the message from both conflicting pattern sets, each given as left, right, top and
	 * bottom, and then the current line of the locator. The locator must be non-null because
	 * getLineNumber is called on it.
	 */
	public ConflictPatternMapException(String cenPat, String topPat1, String bottomPat1, String leftPat1, String rightPat1, String topPat2, String bottomPat2, String leftPat2, String rightPat2, Locator locator) {
		super("In the center pattern \"" + cenPat + "\", the pattern: left \"" + leftPat1 + "\", right \"" + rightPat1 + "\"" + 
				", top \"" + topPat1 + "\"" + " and bottom \"" + bottomPat1 + "\" conflicts to the pattern: left \"" + leftPat2 + "\", right \"" + rightPat2 + "\"" + 
				", top \"" + topPat2 + "\"" + " and bottom \"" + bottomPat2 + "\" at line " + locator.getLineNumber());
	}
}
