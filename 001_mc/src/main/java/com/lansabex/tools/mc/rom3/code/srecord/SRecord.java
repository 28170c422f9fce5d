/*
 * Holds the fields of one parsed S-record line and checks its checksum; the parser builds each
 * instance and the file loader reads it, and nothing changes the fields after construction.
 */
package com.lansabex.tools.mc.rom3.code.srecord;

public class SRecord {
	public static final byte S0 = 0;
	public static final byte S1 = 1;
	public static final byte S2 = 2;
	public static final byte S3 = 3;
	public static final byte S5 = 5;
	public static final byte S7 = 7;
	public static final byte S8 = 8;
	public static final byte S9 = 9;
	
	private byte  rectype;		//code S0,S1,...,S9
	private short reclen;		//size of record in bytes including addr, code and checksum
	private int address;		//address
	/**
	 * Each entry is one byte, 0 to 255, parsed from two hex characters; the array is empty for a
	 * record with no data bytes.
	 */
	private short [] data;		//array of 8-bit data
	private short checksum;		//Checksum - 8 bits 
	
	public byte getRecType() {
		return rectype;
	}

	public short getReclen() {
		return reclen;
	}

	public int getAddress() {
		return address;
	}
	
	public short getChecksum() {
		return checksum;
	}
	
	public short[] getData() {
		return data;
	}

	public SRecord(byte type, short reclen,
					int address, short [] data, short checksum) {
		this.rectype = type;
		this.reclen = reclen;
		this.address = address;
		this.data = data;
		this.checksum = checksum;
	}
	
	/**
	 * Adds the length, the four low bytes of the address, every data byte and the stored checksum
	 * plus one, and accepts the record when the low 8 bits come to zero; for S9030000FC, 0x03 + 0
	 * + 0xFC + 1 = 0x100, whose low byte is 0, so it returns true.
	 */
	public boolean checksum() {
		final int maxByteAdd = 4;
		final int byteone = 0xFF;
		final int shiftedBits = 8;
		int sum = this.reclen;
		int addr = this.address;
		for (int i = 0; i < maxByteAdd; i++) {
			sum += addr & byteone;
			addr >>= shiftedBits;
		}
		for (short d : data) {
			sum += d;
		}
		sum += this.checksum + 1;
		if ( (sum & byteone) == 0 ) {
			return true;
		}
		return false;
	}
	
}
