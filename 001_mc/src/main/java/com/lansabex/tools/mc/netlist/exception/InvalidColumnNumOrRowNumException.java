/*
 * SAX exception for a row or column count mismatch; its message names the cell and the row index
 * reached at the failure.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.SAXException;

public class InvalidColumnNumOrRowNumException extends SAXException{
	private static final long serialVersionUID = -887626877213635073L;

	public InvalidColumnNumOrRowNumException(String cellName, int rowIndex) {
		super("The row number or column number is invalid, cell name: " + cellName + 
				" row: " + rowIndex);
	}
}
