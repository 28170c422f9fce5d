/*
 * Checked exception with the fixed message Key not found, which any caller can construct.
 */
package com.lansabex.tools.mc.util.knnsearch;

public class KeyMissingException extends KDException {
	public static final long serialVersionUID = 3L;

	public KeyMissingException() {
		super("Key not found");
	}
}
