/*
 * Checked exception for a logical ROM code file whose word-line count or bits per word line differ
 * from those expected; the message names the file.
 */
package com.lansabex.tools.mc.rom3.exception;

public class InvalidLogicalBitmapException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLogicalBitmapException(int word, int bit, String romCodeFile) {
		super("Error in file: " + romCodeFile + ". The number of bits on a word line must equal " + bit + ". The number of word-lines must equal " + word);
	}
}
