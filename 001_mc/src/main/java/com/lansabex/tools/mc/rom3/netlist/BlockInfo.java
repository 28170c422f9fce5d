/*
 * Holds bitPerBlk, wlPerBlk and the removeEmpty flag for a netlist block. The constructor sets all
 * three, and protected accessors, visible in the package and to subclasses, read or change them.
 * The counts are bytes, so they range from -128 to 127.
 */
package com.lansabex.tools.mc.rom3.netlist;

public class BlockInfo {
	private byte bitPerBlk;
	private byte wlPerBlk;
	private boolean removeEmpty;
	
	public BlockInfo(byte bitPerBlk, byte wlPerBlk, boolean removeEmpty){
		this.bitPerBlk = bitPerBlk;
		this.wlPerBlk = wlPerBlk;
		this.removeEmpty = removeEmpty;
	}
	
	protected byte getBitPerBlk() {
		return bitPerBlk;
	}
	protected void setBitPerBlk(byte bitPerBlk) {
		this.bitPerBlk = bitPerBlk;
	}
	protected byte getWlPerBlk() {
		return wlPerBlk;
	}
	protected void setWlPerBlk(byte wlPerBlk) {
		this.wlPerBlk = wlPerBlk;
	}
	protected boolean isRemoveEmpty() {
		return removeEmpty;
	}
	protected void setRemoveEmpty(boolean removeEmpty) {
		this.removeEmpty = removeEmpty;
	}
}
