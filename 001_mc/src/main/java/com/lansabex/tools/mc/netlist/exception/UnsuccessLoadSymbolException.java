/*
 * Checked exception for a failed symbol load, built either from a message or by wrapping the
 * causing exception.
 */
package com.lansabex.tools.mc.netlist.exception;

public class UnsuccessLoadSymbolException extends Exception {

	private static final long serialVersionUID = 9197626593873263344L;

	public UnsuccessLoadSymbolException(String msg) {
		super(msg);
	}
	public UnsuccessLoadSymbolException(Exception e) {
		super(e);
	}
}
