/*
 * Base for ROM test patterns. Each subclass keeps the name and the word and bit dimensions given
 * here, and builds a new RomCode in genereate.
 */
package com.lansabex.tools.mc.rom3.code.pattern;

import com.lansabex.tools.mc.rom3.code.RomCode;

public abstract class AbstractPattern {
	protected PatternName patternName;
	protected int word;
	protected int bit;
	
	public AbstractPattern(PatternName patternName, int word, int bit) {
		this.patternName = patternName;
		this.word = word;
		this.bit = bit;
	}


	public PatternName getPatternName() {
		return patternName;
	}


	public abstract RomCode genereate();
}
