/*
 * SAX exception whose message names a top cell that the parsed document never defined as a block.
 */
package com.lansabex.tools.mc.netlist.exception;

import org.xml.sax.SAXException;

public class NotFoundTopCellException extends SAXException {
	private static final long serialVersionUID = 6762509397073801207L;

	public NotFoundTopCellException(String topCellName) {
		super("Not found top cell: " + topCellName);
	}
}
