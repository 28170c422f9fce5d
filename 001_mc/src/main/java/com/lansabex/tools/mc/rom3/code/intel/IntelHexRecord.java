/*
 * Holds one parsed Intel HEX line, with the six record type codes as constants, and checks that
 * line's checksum.
 */
package com.lansabex.tools.mc.rom3.code.intel;

public class IntelHexRecord {
	public static final byte DATA_REC = 0;
	public static final byte END_OF_FILE_REC = 1;
	public static final byte EXT_SEG_ADD_REC = 2;
	public static final byte STR_SEG_ADD_REC = 3;
	public static final byte EXT_LINEAR_ADD_REC = 4;
	public static final byte STR_LINEAR_ADD_REC = 5;
	
	private short reclen;
	private int offset;
	private byte rectype;
	private short[] data;
	private short checksum;
	
	public short getReclen() {
		return reclen;
	}


	public int getOffset() {
		return offset;
	}


	public byte getRectype() {
		return rectype;
	}

	public short[] getData() {
		return data;
	}

	public short getChecksum() {
		return checksum;
	}
	
	public IntelHexRecord(short reclen, int offset, byte rectype, short[] data, short checksum) {
		this.reclen = reclen;
		this.offset = offset;
		this.rectype = rectype;
		this.data = data;
		this.checksum = checksum;
	}
	
	/**
	 * Adds the length, both offset bytes, the type, every data byte and the stored checksum, and
	 * accepts the record when the low byte of the sum is zero. For :0100000055AA, 1 + 0x55 + 0xAA
	 * = 0x100, which passes.
	 */
	public boolean checksum() {
		int lowestByte = 0xFF;
		int low2ndByte = 0xFF00;
		int shiftedBits = 8;
		
		int offsetLoByte = offset & lowestByte;
		int offsetUpByte = (offset & low2ndByte) >> shiftedBits;
		int sum = reclen + offsetUpByte + offsetLoByte + rectype + checksum; 
		for (short d : data) sum += d; 
		if((sum & 0xFF) == 0) 
			return true; 
		return false;
	}
}
