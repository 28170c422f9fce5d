/*
 * Writes RomCode images to text files as numbered lines, and builds images filled with random
 * bits.
 */
package com.lansabex.tools.mc.rom3.code;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

public final class RomCodeUtils {
	
	private RomCodeUtils() { }
	
	public static void printWithReverseLineNumber(RomCode romCode, String file) throws IOException {
		RomCodeUtils.printWithReverseLineNumber(romCode, new File(file));
	}

	public static void printWithReverseLineNumber(RomCode romCode, File file) throws IOException {
		PrintWriter out = new PrintWriter(file);
		RomCodeUtils.printWithReverseLineNumber(romCode, out);
		out.close();
	}
	
	/**
	 * Prints words from the highest index down to 0. Each word is led by its index, zero-padded to
	 * the digit count of the word count: 256 words give 3 digits, so the first line starts "255".
	 * Bits are shown in groups of 8. A footer then labels each group with its first bit index (0,
	 * 8, 16), each padded to 9 characters, so the labels sit over the groups when the width is a
	 * multiple of 8.
	 */
	public static void printWithReverseLineNumber(RomCode romCode, PrintWriter out) throws IOException {
		final int bitGroup = 8;
		final int word = romCode.getWord();
		final int len = String.valueOf(word).length();
		for(int i = word - 1; i >= 0; --i) {
			Word w = romCode.get(i);
			out.printf(new StringBuilder("%0").append(len).append("d  %s\n").toString(), i, w.toString(bitGroup));		
		}
		// This blank prefix is as wide as the index column plus its two spaces, so the labels
		// start under the bits.
		out.printf(new StringBuilder("%").append(len).append("s  ").toString(), " ");
		final int group = romCode.getBit() / bitGroup;
		for(int i = 0; i < group; ++i) {
			out.printf(new StringBuilder("%-").append(bitGroup).append("d ").toString(), i * bitGroup);
		}
		out.println();
	}
	
	/**
	 * Same numbering in ascending order with ungrouped bits, followed by a blank line.
	 */
	public static void printWithLineNumber(RomCode romCode, PrintWriter out) throws IOException {
		final int word = romCode.getWord();
		final int len = String.valueOf(word).length();
		for(int i = 0; i < word; ++i) {
			Word w = romCode.get(i);
			out.printf(new StringBuilder("%0").append(len).append("d  %s\n").toString(), i, w);		
		}
		out.println();
	}
	
	public static void printWithLineNumber(RomCode romCode, File file) throws IOException {
		PrintWriter out = new PrintWriter(file);
		RomCodeUtils.printWithLineNumber(romCode, out);
		out.close();
	}
	
	public static void printWithLineNumber(RomCode romCode, String file) throws IOException {
		RomCodeUtils.printWithLineNumber(romCode, new File(file));
	}
	
	public static RomCode createRandomRomCode(int word, int bit) {
		RomCode rc = new RomCode(word, bit);
		// The Random is unseeded, so each call gives a different image.
		Random r = new Random();
		for(int w = 0; w < word; ++w) {
			for(int b = 0; b < bit; ++b) {
				Bit value = Bit.valueOf(r.nextBoolean());
				rc.set(w, b, value);
			}
		}
		return rc;
	}
	
	public static void printRomCode(RomCode romCode, String file) throws FileNotFoundException {
		PrintWriter out = new PrintWriter(new File(file));
		out.print(romCode.toString());
		out.close();
	}
}
