package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;

/**
 * A class for creating a pair case data structure which is actually a set of
 * single cases<br>
 *  bit가 두개 포함된 case 정보를 저장.
 */

public class PairCase extends SingleCase {

	private Bit pairBit;

	public PairCase(Bit pairBit, Bit bit, String pin) {
		super(bit, pin);
		this.pairBit = pairBit;
	}

	public PairCase(Bit pairBit, Bit bit, String pin, DeviceInstance devInst) {
		super(bit, pin, devInst);
		this.pairBit = pairBit;
	}

	public PairCase(PairCase pairCase) {
		// The pair bit, bit and device instance are passed by reference, so the copy shares them
		// with the original.
		this(pairCase.pairBit, pairCase.bit, pairCase.pin, pairCase.devInst);
	}

	protected Bit getPairBit() {
		return pairBit;
	}
}
