/*
 * Holds a ROM image as a list of Word objects of one bit width, addressed by word index and bit
 * index. The constructors build every word up front, so get and set work on any index below the
 * word count without growing the list. The split methods cut an image in two by word range or by
 * bit range, and reverse reorders the words either in place or on a copy.
 */
package com.lansabex.tools.mc.rom3.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RomCode implements Iterable<Word> {
    
	private int word;
	private int bit;
	private List<Word> data;
	
	public static enum Format {
		BIN, HEX, INTEL, INTEL_HEX, SREC
	}
	
	public int getWord() {
		return this.word;
	}
	
	public int getBit() {
		return this.bit;
	}
	
	public RomCode(int word, int bit) {
		super();
		this.word = word;
		this.bit = bit;
		this.data = new ArrayList<Word>(word);
		for(int i = 0; i < word; ++i) {
			this.data.add(new Word(bit));
		}
	}
	
	public RomCode(int word, int bit, Bit inalValue) {
		super();
		this.word = word;
		this.bit = bit;
		this.data = new ArrayList<Word>(word);
		for(int i = 0; i < word; ++i) {
			this.data.add(new Word(bit, inalValue));
		}
	}
	
	// copy constructer
	public RomCode(RomCode rc) {
		this.word = rc.word;
		this.bit = rc.bit;
		this.data = new ArrayList<Word>(word);
		for(int i = 0; i < word; ++i) {
			// Each Word is duplicated through Word's copy constructor, so later bit changes in
			// this copy never reach rc.
			Word w = new Word(rc.get(i));
			this.data.add(w);
		}
	}

	public void set(int word, int bit, Bit value) {
		data.get(word).set(bit, value);
	}
	
	public Bit get(int word, int bit) {
		return data.get(word).get(bit);
	}
	
	public Word get(int word) {
		return data.get(word);
	}
	
	/**
	 * Replaces the Word object itself; its width is not checked against bit, and the caller's Word
	 * is then shared with this image.
	 */
	public void set(int word, Word value) {
		data.set(word, value);
	}
	
	/**
	 * Reverses word order only; the bits inside each word keep their positions.
	 */
	public void reverse() {
		Collections.reverse(this.data);
	}
	
	/**
	 * Returns a reversed copy and leaves rc unchanged.
	 */
	public static RomCode reverse(RomCode rc) {
		RomCode nrc = new RomCode(rc);
		nrc.reverse();
		return nrc;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < this.word; ++i) {
			buf.append(this.data.get(i).toString());
			buf.append("\n");
		}
		return buf.toString();
	}
	
	public String toHexString() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < this.word; ++i) {
			buf.append(this.data.get(i).toHexString());
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Splits by words into two halves, and the second gets the extra word when the count is odd: 5
	 * words give 2 then 3. Both halves hold the same Word objects as this image, so set(w, b,
	 * value) on either one also changes the original.
	 */
	public List<RomCode> split() {
		List<RomCode> result = new ArrayList<RomCode>();
		
        int countWord = this.getWord();
        int countBit = this.getBit();
        
        int wordFirstRom = countWord / 2;
        int wordLastRom = countWord - wordFirstRom;
        
        RomCode firstRom = new RomCode(wordFirstRom, countBit);
        RomCode lastRom = new RomCode(wordLastRom, countBit);
        
        for(int i = 0; i < wordFirstRom; ++i) {
            firstRom.set(i, this.get(i));
        }
        
        for(int j = 0; j < wordLastRom; ++j) {
            lastRom.set(j, this.get(j + wordFirstRom));
        }
        
        result.add(firstRom);
        result.add(lastRom);
		
		return result;
	}
	
	/**
	 * nFirst must lie in 0..word; for 8 words and nFirst 3 the first image gets words 0-2 and the
	 * second gets words 3-7, both sharing Word objects with this image.
	 */
	public List<RomCode> splitWord(int nFirst) {
		List<RomCode> result = new ArrayList<RomCode>();
		
        int wordFirstRom = nFirst;
        int wordLastRom = this.word - wordFirstRom;
        
        RomCode firstRom = new RomCode(wordFirstRom, this.bit);
        RomCode lastRom = new RomCode(wordLastRom, this.bit);
        
        for(int i = 0; i < wordFirstRom; ++i) {
            firstRom.set(i, this.get(i));
        }
        
        for(int j = 0; j < wordLastRom; ++j) {
            lastRom.set(j, this.get(j + wordFirstRom));
        }
        
        result.add(firstRom);
        result.add(lastRom);
		
		return result;
	}

	/**
	 * With 12 bits and nFirst 8, bits 0-7 go to the first image and bits 8-11 become bits 0-3 of
	 * the second. Bits are copied one by one, so both results are independent of this image.
	 */
	public List<RomCode> splitBit(int nFirst) {
		List<RomCode> result = new ArrayList<RomCode>();
		
        int nBitFirst = nFirst;
        int nBitSecond = this.bit - nBitFirst;
        
        RomCode firstRom = new RomCode(this.word, nBitFirst);
        RomCode secondRom = new RomCode(this.word, nBitSecond);
        
        for(int w = 0; w < this.word; ++w) {
        	for(int b = 0; b < nFirst; ++b) {
                firstRom.set(w, b, this.get(w).get(b));
        	}
        }
        
        for(int w = 0; w < this.word; ++w) {
        	for(int b = 0; b < nBitSecond; ++b) {
        		secondRom.set(w, b, this.get(w).get(nBitFirst + b));
        	}
        }
        
        result.add(firstRom);
        result.add(secondRom);
		
		return result;
	}

	@Override
	public Iterator<Word> iterator() {
		return data.iterator();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter this image.
	 */
	public List<Word> getWords() {
		return data;
	}
}
