/*
 * Loads a text file in which each data line holds one word as hexadecimal digits into a RomCode,
 * with column 0 as the most significant bit. isValid checks only the first line. getSimpleHex
 * skips blank and '#' lines, returns null on an inner space, maps digits right to left into
 * columns, and requires exactly word data lines.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SimpleHexFile extends RomCodeFile {

	public SimpleHexFile(String file, int word, int bit) {
		super(file, word, bit);
	}

	@Override
	public boolean isValid() throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		if ((line != null) && (line.matches("[0-9, A-F]+")))
			return true;
		else
			return false;
	}

	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		return getSimpleHex();
	}

	private RomCode getSimpleHex() throws IOException, InvalidRomCodeFormatException {
		BufferedReader in = new BufferedReader(new FileReader(file));

		RomCode romCode = new RomCode(word, bit);
		int count = 0;
		String line;
		int numline = 0;

		while ((line = in.readLine()) != null) {
			line = line.trim();
			numline++;
			if (line.equals("") || line.startsWith("#"))
				continue;

			if (line.contains(" ")) {
				in.close();
				return null;
			}

			int strlen = line.length();

			// all digits except the leading one carry 4 bits each
			for (int i = strlen - 1; i > 0; i--) {
				// Any exception in this block, including one from romCode.set, is reported as an
				// invalid hex digit.
				try {
					Integer val = Integer.valueOf(line.substring(i, i + 1), 16);
					for (int j = 0; j < 4; j++) {
						// Worked example with bit = 6 and line "2B": digit B (1011) at i = 1
						// writes its bits 0 to 3 into columns 5, 4, 3 and 2, giving 1, 1, 0 and 1.
						int b = bit - (strlen - i - 1) * 4 - j - 1;
						if (count < word)
							romCode.set(count, b, Bit.valueOf((val >> j) & 1));
					}
				} catch (Exception e) {
					in.close();
					throw new InvalidRomCodeFormatException("Line "
							+ numline
							+ " in file "
							+ file
							+ " contains invalid hexa digit");
				}
			}
			// the leading digit carries only the remaining bits
			try {
				Integer val = Integer.valueOf(line.substring(0, 1), 16);
				// The leading digit fills only bit - (strlen-1)*4 columns. For "2B" with bit = 6
				// that count is 2, so '2' (0010) puts 0 in column 1 and 1 in column 0, and the row
				// reads 101011. If the count is zero or negative, the digit is parsed but stores
				// nothing.
				for (int j = 0; j < (bit - (strlen - 1) * 4); j++) {
					int b = bit - (strlen - 1) * 4 - j - 1;
					if (count < word)
						romCode.set(count, b, Bit.valueOf((val >> j) & 1));
				}
			} catch (Exception e) {
				in.close();
				throw new InvalidRomCodeFormatException("Line "
						+ numline
						+ " in file "
						+ file
						+ " contains invalid hexa digit");
			}

			count++;
		}

		in.close();

		// check that the number of word lines equals word
		if (count > word) {
			throw new InvalidRomCodeFormatException(String.format("File %s contains more than %d word lines", file, word));
		} else if (count < word) {
			throw new InvalidRomCodeFormatException(String.format("File %s contains less than %d word lines", file, word));
		}
		
		return romCode;
	}
}
