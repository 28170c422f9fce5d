/*
 * Represents one binary digit with just two shared instances, ZERO and ONE, which the private
 * constructor keeps the only ones, so callers compare bits by identity.
 */
package com.lansabex.tools.mc.rom3.code;

public final class Bit {

	public static final Bit ZERO = new Bit();
	public static final Bit ONE = new Bit();
	
	private Bit() {
		super();
	}
	
	public Bit not() {
		return (this == ZERO) ? ONE : ZERO;
	}
	
	@Override	
	public String toString() {
		return (this == ONE) ? "1" : "0";
	}
	
	public static Bit valueOf(char ch) {
		if (ch != '0' && ch != '1')
			throw new IllegalArgumentException();
		return valueOf(ch == '1');
	}
	
	public static Bit valueOf(int i) {
		if (i != 0 && i != 1)
			throw new IllegalArgumentException();
		return valueOf(i == 1);
	}	
	
	public static Bit valueOf(boolean tf) {
		return tf ? ONE : ZERO;
	}
	
	/**
	 * A string longer than one character is rejected; a single character goes through the char
	 * check above.
	 */
	public static Bit valueOf(String s) {
		if (s.length() > 1)
			throw new IllegalArgumentException();
		return valueOf(s.charAt(0));
	}
}
