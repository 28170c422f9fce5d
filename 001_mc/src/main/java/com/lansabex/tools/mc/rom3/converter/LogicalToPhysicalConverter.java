package com.lansabex.tools.mc.rom3.converter;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used to convert logical ROM code into physical ROM code
 * 
 *
 */
public class LogicalToPhysicalConverter {

	private RomCode logicalRomCode;
	private ConvertRule convertRule;

	/**
	 * Constructs the converter
	 * @param logicalRomCode
	 * @param convertRule
	 */
	public LogicalToPhysicalConverter(RomCode logicalRomCode, ConvertRule convertRule) {
		this.logicalRomCode = logicalRomCode;
		this.convertRule = convertRule;
	}

	/**
	 * This convertion is carried out basing on the convert rule file.
	 * The rule used is the one defined by the rule element whose ncx attribute equals mux.
	 * @return
	 */
	public RomCode convert() {
		int word = convertRule.getWord();
		int bit = convertRule.getBit();
		int mux = convertRule.getMux();
		Rule rule = convertRule.getRule();
		boolean reverseX = convertRule.isReverseX();
		boolean reverseY = convertRule.isReverseY();

		// Each physical row holds mux consecutive words side by side, e.g. word 64, bit 8, mux 4
		// gives 16 rows of 32 columns.
		int row = word / mux;
		int col = bit * mux;

		RomCode lrc = logicalRomCode;
		// Reversals act on a RomCode built from the input, not on the input object itself.
		if (reverseX || reverseY) {
			lrc = new RomCode(logicalRomCode);
		}
		// Reversing comes before the mapping, and PhysicalToLogicalConverter undoes it last.
		if (reverseX) {
			for (int i = 0; i < word; i++) {
				lrc.get(i).reverse();
			}
		}
		if (reverseY) {
			lrc.reverse();
		}

		RomCode prc = new RomCode(row, col);
		// patternX should hold mux entries in 0..mux-1, so all bit*mux columns are filled and i
		// stays inside the row's word group.
		int patternSize = rule.getPatternX().size();
		List<Integer> xIndex = rule.getPatternX();
		boolean flipX = rule.isFlipX();
		int i, c;
		for (int r = 0; r < row; r++) {
			c = 0;
			for (int j = 0; j < bit; j++) {
				// Odd bits walk the pattern backwards, so adjacent column groups mirror each
				// other.
				if (j % 2 == 1 && flipX) {
					for (int k = patternSize - 1; k >= 0; k--) {
						// Entry 0 maps to the group's last word, e.g. mux 4, r 2: entry 0 gives
						// word 11, entry 3 gives word 8.
						i = mux - 1 - xIndex.get(k) + r * mux;
						Bit val = lrc.get(i, j);
						prc.set(r, c, val);
						c++;
					}
				} else {
					for (int k = 0; k < patternSize; k++) {
						i = mux - 1 - xIndex.get(k) + r * mux;
						Bit val = lrc.get(i, j);
						prc.set(r, c, val);
						c++;
					}
				}
			}
		}
		if (rule.isFlipY()) { // Mirror by Y
			// Copied so reversing leaves the rule's list unchanged. It needs at least row entries,
			// each below row.
			List<Integer> yIndex = new ArrayList<Integer>(rule.getPatternY());
			Collections.reverse(yIndex);
			RomCode rc = new RomCode(row, col);
			for (int j = 0; j < row; j++) {
				rc.set(j, prc.get(yIndex.get(j)));
			}
			return rc;
		}
		return prc;

	}// Converts logical rom code into physical rom code
}
