package com.lansabex.tools.mc.rom3.converter;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhysicalToLogicalConverter {

	private RomCode physicalRomCode;
	private ConvertRule convertRule;

	public PhysicalToLogicalConverter(RomCode logicalRomCode, ConvertRule convertRule) {
		this.physicalRomCode = logicalRomCode;
		this.convertRule = convertRule;
	}

	public RomCode convert() {
		int word = convertRule.getWord();
		int bit = convertRule.getBit();
		int mux = convertRule.getMux();
		Rule rule = convertRule.getRule();
		boolean reverseX = convertRule.isReverseX();
		boolean reverseY = convertRule.isReverseY();

		int row = word / mux;
		int col = bit * mux;

		// Undoes LogicalToPhysicalConverter in reverse order: the row flip first, then the column
		// mapping, then the reversals.
		RomCode lrc = physicalRomCode;
		if (rule.isFlipY()) { // Mirror by Y
			List<Integer> yIndex = new ArrayList<Integer>(rule.getPatternY());
			Collections.reverse(yIndex);
			RomCode rc = new RomCode(row, col);
			for (int j = 0; j < row; j++) {
				// This inverts the forward flip only when patternY is a permutation of 0..row-1;
				// otherwise some rows stay unset.
				rc.set(yIndex.get(j), lrc.get(j));
			}
			lrc = rc;
		}

		// Built in the logical shape word x bit, and the reversals below act on this new object.
		RomCode prc = new RomCode(word, bit);
		int patternSize = rule.getPatternX().size();
		List<Integer> xIndex = rule.getPatternX();
		boolean flipX = rule.isFlipX();
		int i, c;
		for (int r = 0; r < row; r++) {// r: row of logical rom code (min: 0, max: row - 1)
			c = 0;//c: column of logical rom code
			for (int j = 0; j < bit; j++) {// j: bit of logical rom code (min: 0, max: bit - 1)
				if (j % 2 == 1 && flipX) {
					for (int k = patternSize - 1; k >= 0; k--) {
						// Uses the same index formula as the forward mapping, so each bit returns
						// to the word it came from.
						i = mux - 1 - xIndex.get(k) + r * mux;
						Bit val = lrc.get(r, c);
						prc.set(i, j, val);
						c++;
					}
				} else {
					for (int k = 0; k < patternSize; k++) {
						i = mux - 1 - xIndex.get(k) + r * mux;
						Bit val = lrc.get(r, c);
						prc.set(i, j, val);
						c++;
					}
				}
			}
		}
		if (reverseX) // Mirror by Y if reverse_x = true
			for (i = 0; i < word; i++) {
				prc.get(i).reverse();
			}
		if (reverseY)  // Mirror by X if reverse_y = true
			prc.reverse();
		return prc;

	}

}
