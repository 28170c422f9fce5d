/*
 * Turns each line of an Intel HEX file into an IntelHexRecord by slicing fixed character
 * positions: the length at 1-2, the offset at 3-6, the type at 7-8, data pairs from 9, and the
 * checksum in the last two. parse builds each record first, then rejects the line on a bad
 * checksum or on a length that disagrees with the line, reporting its line number. Every record,
 * end-of-file included, is returned in file order, and lines after an end-of-file record are still
 * read.
 */
package com.lansabex.tools.mc.rom3.code.intel;

import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class IntelHexParser {
	private static final byte RADIX_16 = 16;
	private static final byte REC_LEN_BEG_IDX = 1;
	private static final byte REC_LEN_END_IDX = 2;
	private static final byte REC_OFF_BEG_IDX = 3;
	private static final byte REC_OFF_END_IDX = 6;
	private static final byte REC_TYP_BEG_IDX = 7;
	private static final byte REC_TYP_END_IDX = 8;
	
	private short parseRecordLength(String intelHexLine) {
		// The end indices are inclusive, hence the +1 for substring's exclusive end. The leading
		// colon at index 0 is skipped, not checked.
		short reclen = Short.valueOf(intelHexLine.substring(REC_LEN_BEG_IDX, REC_LEN_END_IDX+1), RADIX_16);
		return reclen;
	}
	
	private int parseRecordOffset(String intelHexLine) {
		int offset = Integer.valueOf(intelHexLine.substring(REC_OFF_BEG_IDX, REC_OFF_END_IDX+1), RADIX_16);
		return offset;
	}
	
	private byte parseRecordType(String intelHexLine) {
		byte rectyp = Byte.valueOf(intelHexLine.substring(REC_TYP_BEG_IDX, REC_TYP_END_IDX+1), RADIX_16);
		return rectyp;
	}
	
	private short[] parseRecordInfo(String intelHexLine) {
		short reclen = parseRecordLength(intelHexLine);
		short[] data = new short[reclen];
		int index = REC_TYP_END_IDX+1;
		for (int i = 0; i<reclen; i++) {
			// Each data byte is two hex digits, so reclen 2 reads characters 9-10 and 11-12.
			data[i] = Short.valueOf(intelHexLine.substring(index, index + 2), RADIX_16);
			index = index + 2;
		}
		return data;
	}
	

	private short parseChecksum(String intelHexLine) {
		short checksum = Short.valueOf(intelHexLine.substring(intelHexLine.length() - 2), RADIX_16);
		return checksum;
	}
	
	private boolean isValidRecLen(String intelHexLine) { // header up to record type, two hex digits per data byte, two for the checksum
		short reclen = parseRecordLength(intelHexLine);
		// For reclen 2 the line must be exactly 9 + 4 + 2 = 15 characters long.
		if(intelHexLine.length() == (REC_TYP_END_IDX+1) + reclen*2 + 2){
			return true;
		} else{
			return false;
		}
	}
	

	private IntelHexRecord parseIntelHexLine(String intelHexLine) {
		short reclen = parseRecordLength(intelHexLine);
		int offset = parseRecordOffset(intelHexLine);
		byte rectype = parseRecordType(intelHexLine);
		short[] data = parseRecordInfo(intelHexLine);
		short checksum = parseChecksum(intelHexLine);
		IntelHexRecord record = new IntelHexRecord(reclen, offset, rectype, data, checksum);
		return record;
	}

	public List<IntelHexRecord> parse(String file) throws IOException, InvalidRomCodeFormatException {
		LineNumberReader in = new LineNumberReader(new FileReader(file));
		IntelHexRecord rec;
		List<IntelHexRecord> hexRecordArr = new ArrayList<IntelHexRecord>();
		String line;
		while((line = in.readLine())!=null) {
			// Non-hex characters make the valueOf calls throw NumberFormatException, which
			// propagates out of parse.
			rec = parseIntelHexLine(line);
			if(!rec.checksum()){
				in.close();
				// After readLine, getLineNumber equals the number of lines read, so a failure on
				// the first line reports 1.
				throw new InvalidRomCodeFormatException("Checksum mismatch at line " + in.getLineNumber());
			}
			if(!isValidRecLen(line)){
				in.close();
				throw new InvalidRomCodeFormatException("Record Length is invalid at line" + in.getLineNumber());
			}
			hexRecordArr.add(rec);
		}
		in.close();
		return hexRecordArr;
	}
}
