package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;

/**
 * Data structure of all chain rule items.
 *
 * 1.Order of attributes.
 *
 * 2.Chain rule for a specific code bit in ROM array.
 *
 *
 *
 */
public class ChainCase extends SingleCase {
	/** Code bit of previous WL, null means this is a bit of the beginning WL (word), */
	private Bit prevChainBit;
	/**
	 * Code bit of next WL, null means this is a bit of the ending WL (word),
	 */
	private Bit nextChainBit;
	/**
	 * If set, drain and source get "_" plus the bit index appended.
	 */
	private String pinExp;

	/**
	 * Constructor
	 *
	 * @param prevChainBit
	 * @param nextChainBit
	 * @param pinExp
	 * @param bit
	 * @param pin
	 */
	public ChainCase(Bit prevChainBit, Bit nextChainBit, String pinExp,
			Bit bit, String pin) {
		// Leaves devInst to the two-argument superclass constructor; use the six-argument form
		// when a device is known.
		super(bit, pin);
		// A null neighbour also acts as a wildcard in ChainRule.chooseChainCase: a rule with a
		// null side matches whatever bit sits there.
		this.prevChainBit = prevChainBit;
		this.nextChainBit = nextChainBit;
		this.pinExp = pinExp;
	}

	/**
	 * Constructor
	 *
	 * @param prevChainBit
	 * @param nextChainBit
	 * @param pinExp
	 * @param bit
	 * @param pin
	 * @param devInst
	 */
	public ChainCase(Bit prevChainBit, Bit nextChainBit, String pinExp,
			Bit bit, String pin, DeviceInstance devInst) {
		super(bit, pin, devInst);
		this.prevChainBit = prevChainBit;
		this.nextChainBit = nextChainBit;
		this.pinExp = pinExp;
	}

	/**
	 * Copy constructor
	 *
	 * @param chainCase
	 *            - attribute copy resource.
	 */
	public ChainCase(ChainCase chainCase) {
		// Copies the chain fields and hands bit, pin and devInst to the superclass constructor.
		this(chainCase.prevChainBit, chainCase.nextChainBit, chainCase.pinExp,
				chainCase.bit, chainCase.pin, chainCase.devInst);
	}

	/**
	 * @return the prevChainBit
	 */
	protected Bit getPrevChainBit() {
		return prevChainBit;
	}

	/**
	 * @return the nextChainBit
	 */
	protected Bit getNextChainBit() {
		return nextChainBit;
	}

	/**
	 * @return the pinExp
	 */
	protected String getPinExp() {
		return pinExp;
	}
}
