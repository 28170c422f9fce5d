/*
 * Exception with the fixed message Key size mismatch; only this package or subclasses can
 * construct it.
 */
package com.lansabex.tools.mc.util.knnsearch;

public class KeySizeException extends KDException {
	public static final long serialVersionUID = 2L;

	protected KeySizeException() {
		super("Key size mismatch");
	}
}
