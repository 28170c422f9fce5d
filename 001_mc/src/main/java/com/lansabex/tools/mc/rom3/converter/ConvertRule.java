package com.lansabex.tools.mc.rom3.converter;

/**
 * This class stores convertion rule from logical ROM code <p>
 * into physical ROM code and opossite.
 *
 */
public class ConvertRule {

	private int word;				// the number of word lines
	private int bit;				// the number of bits on a word line

	/**
	 * mux must be positive and should divide word: the converters compute word / mux and drop the
	 * remainder, e.g. word 10, mux 4 gives 2 rows covering only 8 words.
	 */
	private int mux;				// the number of columns which are activated simultaneously

										
	private boolean reverseX;	// reverse by X (before converting)
	private boolean reverseY;	// reverse by Y (before converting)
	
	/**
	 * Stays null until a rule element with a matching ncx is read, and both converters need it
	 * set.
	 */
	private Rule rule;
	
	/**
	 * Gets  the number of word lines
	 * @return
	 */
	public int getWord() {
		return word;
	}

	/**
	 * Gets the number of bits on a word line
	 * @return
	 */
	public int getBit() {
		return bit;
	}

	/**
	 * get value of mux attribute
	 * @return
	 */
	public int getMux() {
		return mux;
	}

	/**
	 * Gets the convertion rule
	 * @return
	 */
	public Rule getRule() {
		return rule;
	}

	/**
	 * Sets convertion rule
	 * @param rule
	 */
	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Returns true if the code is reversed by X
	 * 
	 */
	public boolean isReverseX() {
		return reverseX;
	}

	/**
	 * Rerverses or does not reverse the code by X
	 * 
	 */
	public void setReverseX(boolean reverseX) {
		this.reverseX = reverseX;
	}

	/**
	 * Returns true if the code is reversed by Y
	 * 
	 */
	public boolean isReverseY() {
		return reverseY;
	}

	/**
	 * Reverses or does not reverse the code by Y
	 * 
	 */
	public void setReverseY(boolean reverseY) {
		this.reverseY = reverseY;
	}

	/**
	 * Constructs ConvertRule
	 * @param word
	 * @param bit
	 * @param mux
	 */
	public ConvertRule(int word, int bit, int mux) {
		super();
		this.word = word;
		this.bit = bit;
		this.mux = mux;
	}

}
