package com.lansabex.tools.mc.util.knnsearch;

public class KeyDuplicateException extends KDException {
	public static final long serialVersionUID = 1L;

	public KeyDuplicateException() {
		super("Key already in tree");
	}
}
