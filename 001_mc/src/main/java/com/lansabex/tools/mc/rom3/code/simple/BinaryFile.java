/*
 * Declares a RomCodeFile reader for raw binary files that treats every file as valid and, on read,
 * builds a RomCode of word rows by bit columns. getSimpleBin sizes a byte buffer to hold one word
 * and calls read into it once per word. getBits allocates a BitSet of word times bit positions and
 * reads the file one byte at a time until end of stream.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;

public class BinaryFile extends RomCodeFile {

	public BinaryFile(String file, int word, int bit) {
		super(file, word, bit);
	}

	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		return getSimpleBin();
	}
	
	private RomCode getSimpleBin() throws IOException, InvalidRomCodeFormatException {
		InputStream in = new FileInputStream(file);

		RomCode romCode = new RomCode(word, bit);
		
		// number of bytes needed to hold one word
		int m = ((bit % 8)== 0)? (bit/8): bit/8+1;
		// For bit = 12 this gives 12/8+1 = 2 bytes, and for bit = 16 it gives exactly 2.
		byte[] t = new byte[m];
		
		int w,b;
		for (w = 0; w < word; w++) {
			in.read(t);
			for (b = 0;b < bit; b++) {
			}
		}
		
		
		return romCode;
	}
	
	private BitSet getBits() throws IOException {
		InputStream in = new FileInputStream(file);

		BitSet data = new BitSet(word * bit);
		int i = 0;
		int b;
		while ((b = in.read()) != -1) {
			for (byte k = 0; k < 8;) {
				data.set(i + 8 - k - 1, (b >> k & 1) == 1);
				i++;
			}
			i += 8;
		}
		return data;
	}
	
}
