/*
 * Parses an S-record text file line by line into SRecord objects, and stops the whole file at the
 * first line that does not start with S, fails its checksum or has a length field that does not
 * match the line length. Each field parser reads fixed character positions. getAddrByte sets the
 * address width from the type digit, and that width decides where the address ends and the data
 * begins.
 */
package com.lansabex.tools.mc.rom3.code.srecord;

import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class SRecordParser {
	private static final byte RADIX_16 = 16;
	
	private byte parseSRecordType(String srecLine) {
		// The type is the single decimal digit after the S.
		return Byte.valueOf(srecLine.substring(1, 2));
	}
	
	private short parseSRecordLength(String srecLine) {
		final int beginIndex = 2;
		final int endIndex = beginIndex + 2;
		return Short.valueOf(srecLine.substring(beginIndex, endIndex), RADIX_16);
	}
	
	private int parseSRecordAddress(String srecLine) {
		final int beginIndex = 4;
		final int endIndex = beginIndex + 2 * getAddrByte(srecLine);
		return Integer.valueOf(srecLine.substring(beginIndex, endIndex), RADIX_16);
	}
	
	private short[] parseDataField(String srecLine) {
		final int beginIndex = 4 + 2 * getAddrByte(srecLine);
		// Data runs from the end of the address to the two checksum characters; an 18-character S1
		// line such as S1071000AABBCCDD plus its checksum gives (18 - 2 - 8) / 2 = 4 bytes.
		final short[] data = new short[((srecLine.length() - 2) - beginIndex) / 2];
		
		int endIndex = beginIndex;
		for (int i = 0; i < data.length; i++) {
			data[i] = Short.valueOf(srecLine.substring(endIndex, endIndex + 2), RADIX_16);
			endIndex += 2;
		}
		return data;
	}
	
	private short parseChecksum(String srecLine) {
		final int beginIndex = srecLine.length() - 2;
		return Short.valueOf(srecLine.substring(beginIndex), RADIX_16);
	}
	
	private SRecord parseSRecordLine(String srecLine) {
		byte type = parseSRecordType(srecLine);
		short reclen = parseSRecordLength(srecLine);
		int address = parseSRecordAddress(srecLine);
		short[] data = parseDataField(srecLine);
		short checksum = parseChecksum(srecLine);
		return new SRecord(type, reclen, address, data, checksum);
	}

	public List<SRecord> parse(String file) throws IOException, InvalidRomCodeFormatException {
		LineNumberReader in = new LineNumberReader(new FileReader(file));
		List<SRecord> srecArr = new ArrayList<SRecord>();
		String line;
		while (( line = in.readLine()) != null) {
			if ( line.charAt(0) != 'S' ) {
				in.close();
				throw new InvalidRomCodeFormatException("Line "+in.getLineNumber()+" in Srecord file must start by S character");
			}
			
			SRecord srec = parseSRecordLine(line);
			// The checksum test runs before the length test, so a line failing both reports a
			// checksum mismatch.
			if ( ! srec.checksum() ) {
				in.close();
				throw new InvalidRomCodeFormatException("Checksum mismatch at line "+in.getLineNumber());
			}
			final int beginIndex = 4;
			// The count covers the address, data and checksum bytes, two hex characters each,
			// after the four leading characters; a count of 7 needs a line of exactly 18
			// characters.
			final int endIndex = beginIndex + 2 * srec.getReclen();
			final int length = line.length();
			if ( endIndex !=  length ) {
				in.close();
				throw new InvalidRomCodeFormatException("Record Length is invalid at line "+in.getLineNumber());
			}
			srecArr.add(srec);
		}
		in.close();
		return srecArr;
	}
	
	/**
	 * Types with no matching case, such as S4 or S6, get zero address bytes.
	 */
	private byte getAddrByte(String srecLine) {
		byte srecType = parseSRecordType(srecLine);
		switch ( srecType ) {
		case SRecord.S0 :
		case SRecord.S1 :
		case SRecord.S5 :
		case SRecord.S9 :
			return 2;
		case SRecord.S2:
		case SRecord.S8:
			return 3;
		case SRecord.S3:
		case SRecord.S7: 
			return 4;
		default: 
			break;
		}
		return 0;
	}
	
	
}
