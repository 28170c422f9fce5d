/*
 * Checked exception that only carries the message its caller supplies; callers must declare or
 * catch it.
 */
package com.lansabex.tools.mc.util.concurrent.exception;

public class RecursivePlacementException extends Exception {

    private static final long serialVersionUID = 773750340009039428L;

	/**
	 * Constructor of class {@link RecursivePlacementException}
	 */
	public RecursivePlacementException(String msg) {
		super(msg);
	}
}
