/*
 * Builds a RomCode from an S-record file. read first runs loadBinData, which parses the file and
 * lays every S1, S2 or S3 data byte into one flat bit stream at its address. It then runs
 * getRomCode, which slices that stream into word rows of bit columns. The two steps share binData,
 * so getRomCode needs loadBinData to have run first. isValid looks only at the file's first
 * character.
 */
package com.lansabex.tools.mc.rom3.code.srecord;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;

public class SRecordFile extends RomCodeFile {
	/**
	 * Flat bit stream of the whole image, written by loadBinData and read by getRomCode; a bit
	 * that was never written reads as false.
	 */
	private BitSet binData;
		
	public SRecordFile(String file, int word, int bit) {
		super(file, word, bit);
	}
	
	private void loadBinData() throws IOException, InvalidRomCodeFormatException {
		final byte numbits = 8;
		SRecordParser srecParser = new SRecordParser();
		List<SRecord> srecArr = srecParser.parse(file);
		binData = new BitSet();
		
		for (SRecord srec : srecArr) {
	    	switch (srec.getRecType()) {
	    	case SRecord.S1:
	    	case SRecord.S2:
	    	case SRecord.S3:
	    		// here need to process the address and the data
	    		int absAdd = srec.getAddress();
	    		for (short d : srec.getData()) {
	    			for (byte k = 0; k < numbits; k++) {
	    				// Bit k of the byte at address A lands at index 8A + 7 - k, so each byte
	    				// is stored most significant bit first; byte 0x80 at address 2 sets index
	    				// 16.
	    				int bitIndex = (absAdd + 1) * numbits - k - 1;
	    				binData.set(bitIndex, ((d >> k) & 1) == 1);
	    			}
	    			absAdd ++;
	    		}
	    		break;
	    	// these cases doesn't have data to process
	    	case SRecord.S0:
	    	case SRecord.S5:
	    	case SRecord.S7:
	    	case SRecord.S8:
	    	case SRecord.S9:
	    	default:
	    		break;
	    	}
		}
	}
	
	private RomCode getRomCode() {
		RomCode romCode = new RomCode(word, bit);
		
		for (int i = 0; i < word; i++) {
			for (int j = 0; j < bit; j++) {
				// Words are cut from the stream in order, with no byte alignment; with bit = 12,
				// word 1 takes stream bits 12 to 23, which are the low half of address 1 and all
				// of address 2.
				boolean value = binData.get(i * bit + j);
				romCode.set(i, j, Bit.valueOf(value));
			}
		}
		return romCode;
	}
	
	private static boolean isSRecordFormat(String file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		if ( line == null ) {
			return false;
		}
		// Only the first character of the first line is examined.
		if ( line.charAt(0) == 'S') {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isValid() throws IOException {
		return isSRecordFormat(file);
	}

	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		loadBinData();
		return getRomCode();
	}

}
