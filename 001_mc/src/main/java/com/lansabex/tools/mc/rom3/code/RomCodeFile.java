/*
 * Base for the format readers. It holds the file path, the expected word count and the bit width,
 * which subclasses use in isValid to test the format and in read to build the RomCode.
 */
package com.lansabex.tools.mc.rom3.code;

import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.IOException;

public abstract class RomCodeFile {
	
	protected String file;
	protected int word;
	protected int bit;
	
	public abstract boolean isValid() throws IOException;
	
	public abstract RomCode read() throws IOException, InvalidRomCodeFormatException;
	
	public RomCodeFile(String file, int word, int bit) {
		super();
		this.file = file;
		this.word = word;
		this.bit = bit;
	}
}
