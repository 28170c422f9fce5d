/*
 * Fills each word with its own index in binary, least significant bit at index bit-1, and reports
 * PatternName.NORMAL.
 */
package com.lansabex.tools.mc.rom3.code.pattern;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;

public class Counter extends AbstractPattern {

	public Counter(int word, int bit) {
		super(PatternName.NORMAL, word, bit);
		
	}
	
	@Override
	public RomCode genereate() {
		RomCode rc = new RomCode(word, bit);
		int n = 0;
		for(int w=0; w<word; w++, n++){
			String s = Integer.toBinaryString(n);
			Word val = new Word(bit, Bit.ZERO);

			// Bits above the width are dropped: with 4 bits, word 18 (10010) stores 0010.
			for(int i=0; i<s.length() && i<bit; i++) val.set(bit-1-i, Bit.valueOf(s.charAt(s.length()-1-i)));
			
			rc.set(w, val);
		}
		return rc;
	}

}
