/*
 * Loads a text file in which each data line holds one word as '0' and '1' characters into a
 * RomCode of word rows by bit columns. isValid looks only at the first line. read delegates to
 * getSimpleBin, which skips blank and '#' lines, returns null for a line with an inner space, and
 * throws InvalidRomCodeFormatException for a wrong length, a non-binary character or a data-line
 * count other than word.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SimpleBinFile extends RomCodeFile {

	public SimpleBinFile(String file, int word, int bit) {
		super(file, word, bit);
	}

	@Override
	public boolean isValid() throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		// Only the first line is tested, so a file passes if that line consists of the characters
		// 0, 1 and comma, whatever the lines after it hold.
		if ((line != null) && (line.matches("[0,1]+")))
			return true;
		else
			return false;
	}
	
	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		return getSimpleBin();
	}
	
	private RomCode getSimpleBin() throws IOException, InvalidRomCodeFormatException {
		BufferedReader in = new BufferedReader(new FileReader(file));

		RomCode romCode = new RomCode(word, this.bit);
		int count = 0;
		String line;
		int numline = 0;

		while ((line = in.readLine()) != null) {
			line = line.trim();
			// numline counts every physical line, skipped ones included, so error messages give
			// the real line in the file.
			numline++;
			if (line.equals("") || line.startsWith("#"))
				continue;
			else {
				// After trim, a space can only be inside the line, and this case yields null
				// rather than an exception, so callers of read must handle null.
				if (line.contains(" ")) {
					in.close();
					return null;
				}
				if (line.length() != this.bit) {
					in.close();
					throw new InvalidRomCodeFormatException("Line "
							+ numline
							+ " in file "
							+ file
							+ " contains not enough "
							+ this.bit
							+ " bits");
				}
				for (int i = 0; i < line.length(); i++) {
					String bit = line.substring(i, i + 1);
					if (!"01".contains(bit)) {
						in.close();
						throw new InvalidRomCodeFormatException("Line "
								+ numline
								+ " in file "
								+ file
								+ " contains invalid binary digit");
					}
					// Character i goes to column i, so the leftmost digit is column 0. Lines past
					// word are not stored but are still counted, so the check below reports them;
					// for example, word = 128 with 130 data lines leaves count at 130 and throws.
					if (count < word)
						romCode.set(count, i, Bit.valueOf(bit));
				}
			}
			count++;
		}
		
		in.close();
		
		if (count > this.word) {
			throw new InvalidRomCodeFormatException("File "
					+ file
					+ " contains more than " + word
					+ " word lines");
		} else if (count < this.word) {
			throw new InvalidRomCodeFormatException("File "
					+ file
					+ " contains less than " + word
					+ " word lines");
		}
		
		return romCode;
	}
	
}
