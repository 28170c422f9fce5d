/*
 * Builds a RomCode in which a cell is ONE when its word index and bit index have the same parity.
 * With 4 bits, word 0 reads 1010 and word 1 reads 0101 in index order.
 */
package com.lansabex.tools.mc.rom3.code.pattern;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;

public class Checkerboard extends AbstractPattern{

	public Checkerboard(int word, int bit) {
		super(PatternName.CHECKERBOARD, word, bit);
	}

	@Override
	public RomCode genereate() {
		RomCode rc = new RomCode(word, bit);
		for(int i=0; i<word; i++) {
			Word w = new Word(bit, Bit.ZERO);
			for(int j=0; j<bit; j++) {
				if(i%2 == j%2) w.set(j, Bit.ONE);
			}
			rc.set(i, w);
		}
		return rc;
	}
	
	

}
