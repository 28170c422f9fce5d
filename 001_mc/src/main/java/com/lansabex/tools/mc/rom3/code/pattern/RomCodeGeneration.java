/*
 * Maps a PatternName to a generator and returns its newly built RomCode, keeping no state between
 * calls. CHECKERBOARD builds a Checkerboard. Every other listed name, COUNTER and RANDOM included,
 * builds Normal and so returns cells that are all ONE.
 */
package com.lansabex.tools.mc.rom3.code.pattern;

import com.lansabex.tools.mc.rom3.code.RomCode;

public class RomCodeGeneration {

	/**
	 * A PatternName constant without a case reaches default and throws
	 * UnsupportedOperationException. A null patternName throws NullPointerException at the switch,
	 * as any switch on an enum does in Java.
	 */
	public RomCode generateRomCodePattern(PatternName patternName, int word, int bit, int mux) {
		switch(patternName) {
		case NORMAL								: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case DIAGONAL1LEFT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case DIAGONAL1RIGHT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case DIAGONAL0LEFT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case DIAGONAL0RIGHT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case TRIANGLE1LEFT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case TRIANGLE1RIGHT				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case COUNTER							: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case COUNTER2							: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case COUNTERINVERSE				: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case COUNTER2INVERSE			: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		// For 2 words of 2 bits this case gives rows 10 and 01. It is the only case whose rows
		// differ from each other.
		case CHECKERBOARD					: { AbstractPattern pattern	= new Checkerboard(word, bit);						return pattern.genereate(); }
		case CHECKERBOARDINVERSE	: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case HALF10								: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case HALF01								: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		case RANDOM								: { AbstractPattern pattern	= new Normal(word, bit);									return pattern.genereate(); }
		default:
			throw new UnsupportedOperationException();
		}		
	}
}
