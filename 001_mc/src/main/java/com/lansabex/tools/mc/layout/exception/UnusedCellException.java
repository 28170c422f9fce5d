/*
 * SAXException whose message says a cell is used in no other cell. Floorplan.checkUnused builds
 * one only to log its message as a warning.
 */
package com.lansabex.tools.mc.layout.exception;

import org.xml.sax.SAXException;

public class UnusedCellException extends SAXException {

	private static final long serialVersionUID = 5468054170156584965L;

    public UnusedCellException(String cellName) {
        super("The cell " + cellName + " is not used in any cell");
    }

}
