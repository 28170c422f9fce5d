/*
 * Three letter-case choices: DEFAULT, LOWER and UPPER.
 */
package com.lansabex.tools.mc.misc;

public enum PinCase {
	DEFAULT,
	LOWER,
	UPPER
}
