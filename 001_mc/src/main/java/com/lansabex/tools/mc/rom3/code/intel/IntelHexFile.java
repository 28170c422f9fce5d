/*
 * Reads an Intel HEX file into a RomCode of word-by-bit cells. read has IntelHexParser turn the
 * file into records. loadBinData then replays the data and extended-address records into one
 * BitSet, eight bits per absolute byte address, and getRomCode cuts that BitSet into consecutive
 * words. binData, lba and sba are rebuilt on each read, so getRomCode depends on loadBinData
 * running first.
 */
package com.lansabex.tools.mc.rom3.code.intel;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.RomCodeFile;
import com.lansabex.tools.mc.rom3.exception.InvalidRomCodeFormatException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;

public class IntelHexFile extends RomCodeFile {
	private static final byte NUM_BIT_PER_BYTE = 8;
	private BitSet binData;
	private Integer lba;
	private Integer sba;
	
	public IntelHexFile(String file, int word, int bit) {
		super(file,word,bit);
	}

	//Need to be verified
	private void setBit(int absAdd, short byteInfo){
		// Each byte is stored most significant bit first, so 0x80 at address 0 sets only BitSet
		// index 0.
		int startIndex = absAdd*NUM_BIT_PER_BYTE; 
		for(byte i=0; i < NUM_BIT_PER_BYTE; i++) {
			binData.set(startIndex+NUM_BIT_PER_BYTE-i-1, ((byteInfo >> i) & 0x1) == 1);
		}
	}
	
	/**
	 * The first data byte is the high byte of a 16-bit value, which is moved to the upper half:
	 * data {0x12, 0x34} gives 0x12340000.
	 */
	private int calExtAdd(short[] d) {
		int nibbleMask = 0xF;
		int baseAdd = (((d[0] >> 4) << 12) + ((d[0] & nibbleMask) << 8) +
			((d[1] >> 4) << 4 ) + (d[1] & nibbleMask)); 
		return baseAdd<<16;
	}
	
	private void loadBinData() throws IOException, InvalidRomCodeFormatException {
		long val4GB = 4294967296L;
		int val64KB = 65536; 
		IntelHexParser parser = new IntelHexParser();
		List<IntelHexRecord> hexRecArr = parser.parse(file);
		binData = new BitSet();
		// Clearing both bases makes data use plain offsets until an extended address record
		// appears, and at most one base is non-null at a time.
		lba= null; sba=null;
		for(IntelHexRecord hexRec : hexRecArr){
			// End-of-file and start-address records match no case and are skipped.
			switch (hexRec.getRectype()){
				case IntelHexRecord.DATA_REC : 
					int count=0;
					for(short d : hexRec.getData()){
						int absAdd;
						// A linear base adds directly to offset plus position. Under a segment
						// base only offset plus position wraps at 64 KB, so base 0x10000, offset
						// 0xFFFF and position 1 give 0x10000.
						if(lba!=null){ absAdd = (int)((lba+hexRec.getOffset()+count)%val4GB); }
						else if(sba!=null){ absAdd = sba+(hexRec.getOffset()+count)%val64KB; }
						else { absAdd = hexRec.getOffset()+count; }
						setBit(absAdd,d);
						count++;
					}
					break;
				case IntelHexRecord.EXT_SEG_ADD_REC :
					lba = null;
					// The unsigned shift keeps the base positive when the value's top bit reaches
					// the sign bit: 0xF000 gives 0xF0000000, then 0xF0000.
					sba = calExtAdd(hexRec.getData()) >>> 12; // segment base = value * 16
					break;
				case IntelHexRecord.EXT_LINEAR_ADD_REC :
					lba = calExtAdd(hexRec.getData());
					sba = null;
					break;
			}
		}		
	}
	
	private boolean isIntelHexFile() throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		String line = in.readLine();
		in.close();
		if(line!=null && line.charAt(0)==':') return true;
		return false;
	}
	
	//Need to be verified
	private RomCode getRomCode() {
		RomCode romCode = new RomCode(word, bit);
		for(int i=0; i<word; i++){
			for(int j=0; j<bit; j++){
				// Words are packed back to back, so with a width of 16 word 0 takes bytes 0 and 1.
				// Cells past the loaded data read false.
				boolean value = binData.get(i*bit + j);
				romCode.set(i, j, Bit.valueOf(value));
			}
		}
		return romCode;
	}
	//Need to be verified
	@Override
	public boolean isValid() throws IOException {
		return isIntelHexFile();
	}

	@Override
	public RomCode read() throws IOException, InvalidRomCodeFormatException {
		loadBinData();
		RomCode romCode = getRomCode();
		return romCode;
	}

}
