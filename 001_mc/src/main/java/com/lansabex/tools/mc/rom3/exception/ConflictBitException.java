package com.lansabex.tools.mc.rom3.exception;

import org.xml.sax.SAXException;

/**
 * This exception is thrown when a bit of an around pattern conflicts to a bit of another around pattern of the same type.
 *
 */
public class ConflictBitException extends SAXException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Extends SAXException so it can be thrown from parser callbacks. The strings only go into the
	 * message.
	 */
	public ConflictBitException(String cenPat, String arPatType, String arPat, String conflictingBit, String conflictedBit) {
		super("The bit \"" + conflictingBit + 
				"\"belonging to the \"" + arPatType + "\" pattern \"" + arPat +
				"\" of the center pattern \"" + cenPat + 
				"\" conflicts to the bit \"" + conflictedBit + 
				"\" of another \"" + arPatType + "\" pattern");
	}
}
