/*
 * SAX exception describing a cell that has no parent block; the floorplan loader only logs its
 * message as a warning.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.SAXException;

public class NotHaveParentsBlockException extends SAXException {
	private static final long serialVersionUID = 5468054170156584965L;

	public NotHaveParentsBlockException(String cellName) {
		super("The cell " + cellName+ " does not have any parents");
	}
}
