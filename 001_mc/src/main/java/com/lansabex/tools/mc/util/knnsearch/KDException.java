/*
 * Base checked exception of this package; its protected constructor limits creation to subclasses
 * and this package.
 */
package com.lansabex.tools.mc.util.knnsearch;

public class KDException extends Exception {
	public static final long serialVersionUID = 1L;

	protected KDException(final String s) {
		super(s);
	}
}
