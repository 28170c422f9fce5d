/*
 * Loads a file of lines of the form '@address data', with both fields in hexadecimal, into a
 * RomCode of word rows by bit columns. isValid checks that the first line starts with '@'.
 * getSimpleHex skips blank lines and returns null on any other line without '@'. It then checks
 * the address and the data width, expands the data with hex2bin, trims surplus leading bits, and
 * stores the bits most significant first in the row given by the address.
 */
package com.lansabex.tools.mc.rom3.code.simple;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SimpleIntelHexFile extends RomCodeFile {
	
	public SimpleIntelHexFile(String file, int word, int bit) {
		super(file, word, bit);
	}

	@Override
	public boolean isValid() throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		if ((line != null) && (line.length() > 0) && (line.charAt(0) == '@'))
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
			if (line.equals(""))
				continue;
			else if (!line.startsWith("@")) {
				return null;
			}

			if (line.startsWith("@")) {
				// @00 55555557 //@0000 xxxxx xxxx

				String[] tokens = line.split("[\\s]+");
				String sword = tokens[0].substring(1);

				int address = -1;
				try {
					address = Integer.parseInt(sword, 16);
				} catch (NumberFormatException nfe) {
					throw new InvalidRomCodeFormatException("Line "
							+ numline + " in file " + file + " contains invalid address");
				}

				// Addresses must run 0, 1, 2 and so on with no gaps, since each must equal the
				// number of data lines read before it.
				if (address != count) {
					throw new InvalidRomCodeFormatException(String.format("Line %d in file %s contains invalid address, expected %d, but was %d", 
							numline, file, count, address));
				}
				if (address >= word) {
					throw new InvalidRomCodeFormatException(String.format("Line %d in file %s contains exeed address, expected %d, but was %d", 
							numline, file, count, address));
				}
				if ((tokens[1].length()) * 4 < bit) {
					throw new InvalidRomCodeFormatException(String.format("Line %d in file %s contains not enough bit per line, expected %d, but was %d", 
							numline, file, count, address));
				}
				// When bit is a multiple of 4, the digit count must be exactly bit/4; otherwise
				// only the lower bound above applies.
				if (((bit % 4) == 0) && ((tokens[1].length()) * 4 > bit)) {
					throw new InvalidRomCodeFormatException(String.format("Line %d in file %s contains redundant bit per line, expected %d, but was %d", 
							numline, file, count, address));
				}

				String bin = hex2bin(tokens[1]);
				// surplus bits in the leading hex digit must be zero
				int r = bin.length() - bit;
				if (r > 0) {
					// Example: bit = 6 and data "2B" give bin 00101011, r = 2 and e = 3. The
					// leading digit 2 passes and bin becomes 101011, while a leading F (15) would
					// throw.
					int e = (1 << (4 - r)) - 1;
					int a = Integer.valueOf(bin.substring(0, 4), 2);
					if (a > e) {
						throw new InvalidRomCodeFormatException(String.format("Line %d column 1 in file %s: code data cannot exceed %X, but was %X", 
								numline, file, e, a));
					}
					bin = bin.substring(r);
				}
				for (int i = 0; i < bin.length(); i++) {
					romCode.set(address, i, Bit.valueOf(bin.charAt(i)));
				}
			}

			count++;
		}

		in.close();

		// check that the number of word lines equals word
		if (count > this.word) {
			throw new InvalidRomCodeFormatException(String.format("File %s contains more than %d word lines", file, word));
		} else if (count < this.word) {
			throw new InvalidRomCodeFormatException(String.format("File %s contains less than %d word lines", file, word));
		}

		return romCode;
	}
	
	/**
	 * Expands each hex character into four binary characters, zero-padded on the left, keeping the
	 * digit order. A non-hex character makes Integer.valueOf throw NumberFormatException, and an
	 * empty string yields an empty result.
	 */
	public static String hex2bin(String hex) throws NumberFormatException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hex.length(); i++) {
			String c = String.valueOf(hex.charAt(i));
			Integer z = Integer.valueOf(c, 16);
			sb.append(String.format("%4s", Integer.toBinaryString(z)).replace(" ", "0"));
		}
		return sb.toString();
	}
}
