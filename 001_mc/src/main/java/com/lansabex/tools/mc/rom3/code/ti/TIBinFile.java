/*
 * Reads a text ROM image with one word per line into a RomCode of word rows and bit columns. read
 * takes each line as binary digits, and the static getTIHex takes each line as hex digits. Blank
 * lines and lines starting with # are skipped, and of every other line only the second
 * whitespace-separated token is used. Both readers reject bad digits as they go. After the last
 * line, each requires the number of word lines to equal the expected word count exactly. isValid
 * accepts every file.
 */
package com.lansabex.tools.mc.rom3.code.ti;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TIBinFile extends RomCodeFile {
	
	public TIBinFile(String file, int word, int bit) {
		super(file, word, bit);
	}
	
	private RomCode getTIBin() throws IOException, InvalidRomCodeFormatException {
		BufferedReader in = new BufferedReader(new FileReader(file));

		RomCode romCode = new RomCode(word, bit);
		int count = 0;
		int numline = 0;
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			numline++;
			// we don't process empty lines and lines that begin with # because they are comments.
			if ( line.equals("")  || line.startsWith("#") ) {
				continue;
			}

			// The first token is dropped, so a line such as 0003 0101 keeps only 0101.
			line = line.split("[\\s]+")[1];
			
			// Every binary line must have exactly bit digits, no more and no fewer.
			if (line.length() != bit) {
				in.close();
				throw new InvalidRomCodeFormatException("Line " + numline+ " in file "+file +" contains not enough " + bit + " bits");
			}
			for (int i = 0; i < line.length(); i++) {
				String b = line.substring(i, i + 1);
				if ( ! "01".contains(b) ) {
					in.close();
					throw new InvalidRomCodeFormatException("Line " + numline+ " in file "+file +" contains invalid binary digit");
				}
				// Digit i, counted from the left, fills column i of row count.
				romCode.set(count, i, Bit.valueOf( b ));
			}
			count ++;
		}
		in.close();
		// The count is checked only after the whole file has been read.
		if ( count > word ) {
			throw new InvalidRomCodeFormatException("File "+file+" contains more than " + word + " word lines");
		} else if (count < word) {
			throw new InvalidRomCodeFormatException("File "+file+" contains less than " + word + " word lines");
		}
		return  romCode;
	}
	
	public static RomCode getTIHex(String tiHexFile, int words, int bits) throws IOException, InvalidRomCodeFormatException {
		BufferedReader in = new BufferedReader(new FileReader(tiHexFile));

		RomCode romCode = new RomCode(words, bits);
		int count = 0;
		int numline = 0;
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			numline++;
			// we don't process empty lines and lines that begin with # because they are comments.
			if ( line.equals("")  || line.startsWith("#") ) {
				continue;
			}

			line = line.split("[\\s]+")[1];
			
			// Hex digits are mapped right to left, so column bits - 1 gets the lowest bit of the
			// last digit and column 0 the most significant bit kept, the same left-to-right order
			// as the binary reader; with bits = 10 and 3FF, the last F fills columns 9 to 6, the
			// middle F fills 5 to 2, and the 3 fills 1 and 0.
			int strlen = line.length();
			for (int i = strlen-1; i > 0; i--) {
				try {
					Integer val = Integer.valueOf(line.substring(i, i + 1), 16);
					for (int j = 0; j < 4; j++) {
						int bit = bits - (strlen - i - 1)*4 - j - 1;
						romCode.set(count, bit , Bit.valueOf( (val >> j) & 1 ));
					}
				} catch (Exception e) {
					in.close();
					throw new InvalidRomCodeFormatException("Line " + numline+ " in file "+tiHexFile +" contains invalid hexa digit");
						
				}
			}
			try {
				Integer val = Integer.valueOf(line.substring(0, 1), 16);
				// The first digit fills only the bits - (strlen - 1) * 4 columns that the later
				// digits did not cover, taken from its low bits; its higher bits are dropped.
				for (int j = 0; j < bits - (strlen-1)*4; j++) {
					romCode.set(count, bits - (strlen-1)*4 - j - 1 , Bit.valueOf( (val >> j) & 1 ));
				}
			} catch (Exception e) {
				in.close();
				throw new InvalidRomCodeFormatException("Line " + numline+ " in file "+tiHexFile +" contains invalid hexa digit");
			}
			count ++;

		}
		in.close();
		if ( count > words ) {
			throw new InvalidRomCodeFormatException("File "+tiHexFile+" contains more than " + words + " word lines");
		} else if (count < words) {
			throw new InvalidRomCodeFormatException("File "+tiHexFile+" contains less than " + words + " word lines");
		}
		return  romCode;
	}

	@Override
	public boolean isValid() throws IOException {
		return true;
	}

	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		return getTIBin();
	}
}
