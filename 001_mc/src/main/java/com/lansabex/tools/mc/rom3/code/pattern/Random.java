/*
 * Builds the same all-ONE RomCode as Normal, one new Word of bit ONE cells per row, and also
 * reports PatternName.NORMAL.
 */
package com.lansabex.tools.mc.rom3.code.pattern;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;

public class Random extends AbstractPattern {

	public Random(int word, int bit) {
		super(PatternName.NORMAL, word, bit);
	}
	
	@Override
	public RomCode genereate() {
		RomCode rc = new RomCode(word, bit);
		for(int r = 0; r<word; r++) {
			Word w = new Word(bit, Bit.ONE);
			rc.set(r, w);
		}
		return rc;
	}

}
