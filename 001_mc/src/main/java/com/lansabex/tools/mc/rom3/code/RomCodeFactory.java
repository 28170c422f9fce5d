/*
 * Turns a file path into a RomCode. getRomCode builds the reader that matches a given format and
 * returns what its read gives. getRomCodeFileFormat probes the file with each reader in turn to
 * find a format. Both pass the same expected word count and bit width to every reader.
 */
package com.lansabex.tools.mc.rom3.code;

import com.lansabex.tools.mc.rom3.code.intel.IntelHexFile;
import com.lansabex.tools.mc.rom3.code.simple.SimpleBinFile;
import com.lansabex.tools.mc.rom3.code.simple.SimpleHexFile;
import com.lansabex.tools.mc.rom3.code.simple.SimpleIntelHexFile;
import com.lansabex.tools.mc.rom3.code.srecord.SRecordFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.IOException;

public class RomCodeFactory {

	public static RomCode getRomCode(String file, int word, int bit, RomCode.Format rf) throws IOException, InvalidRomCodeFormatException {
		switch (rf) {
		case BIN:
			{
				RomCodeFile rcf = new SimpleBinFile(file, word, bit);
				return rcf.read();
			}
		case HEX:
			{
				RomCodeFile rcf = new SimpleHexFile(file, word, bit);
				return rcf.read();
			}
		case INTEL:
			{
				RomCodeFile rcf = new SimpleIntelHexFile(file, word, bit);
				return rcf.read();
			}
		case INTEL_HEX:
			{
				RomCodeFile rcf = new IntelHexFile(file, word, bit);
				return rcf.read();
			}
		case SREC:
			{
				RomCodeFile rcf = new SRecordFile(file, word, bit);
				return rcf.read();
			}
		// Any format constant without its own case is read as plain binary.
		default:
			{
				RomCodeFile rcf = new SimpleBinFile(file, word, bit);
				return rcf.read();
			}
		}
	}
	
	/**
	 * Checks run in a fixed order: BIN, HEX, INTEL, INTEL_HEX, SREC. The first reader whose
	 * isValid accepts the file decides, so a file that passes several checks gets the earliest
	 * format in that order.
	 */
	public static RomCode.Format getRomCodeFileFormat(String file, int word, int bit) throws IOException, InvalidRomCodeFormatException {
		
		RomCodeFile rcf = null;
		
		rcf = new SimpleBinFile(file, word, bit);
		if (rcf.isValid())
			return RomCode.Format.BIN;
		
		rcf = new SimpleHexFile(file, word, bit);
		if (rcf.isValid())
			return RomCode.Format.HEX;

		rcf = new SimpleIntelHexFile(file, word, bit);
		if (rcf.isValid())
			return RomCode.Format.INTEL;
		
		rcf = new IntelHexFile(file, word, bit);
		if (rcf.isValid())
			return RomCode.Format.INTEL_HEX;
		
		rcf = new SRecordFile(file, word, bit);
		if (rcf.isValid())
			return RomCode.Format.SREC;
		
		throw new InvalidRomCodeFormatException("UnSupported format");
	}
}
