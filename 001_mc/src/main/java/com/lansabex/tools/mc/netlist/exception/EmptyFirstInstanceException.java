/*
 * Checked exception whose message is just the block name passed to its constructor.
 */
package com.lansabex.tools.mc.netlist.exception;

public class EmptyFirstInstanceException extends Exception {
	private static final long serialVersionUID = 5202510709933116162L;

	public EmptyFirstInstanceException(String blockName) {
		super(blockName);
	}
}
