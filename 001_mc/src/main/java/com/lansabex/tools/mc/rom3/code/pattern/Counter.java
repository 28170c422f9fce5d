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
		for(int w=0; w<word; w++){
			String s = Integer.toBinaryString(n);
			Word val = new Word(bit, Bit.ZERO);

			for(int i=s.length(); i>0; i--) val.set(i, Bit.valueOf(s.charAt(i)));
			
			rc.set(w, val);
		}
		return rc;
	}

}
