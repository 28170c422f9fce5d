/*
 * Reads bit patterns out of a physical ROM code grid as strings of '0', '1', 's' and 'x'.
 * getCenterPattern checks that a position is aligned to a cluster and returns that cluster's own
 * bits. Its result is passed to getAroundPattern, which asks the PatternMap which sides matter and
 * appends one edge strip per flagged side through getYPattern (rows) or getXPattern (columns). A
 * strip is all 's' where a gap is given and all 'x' where the neighbouring row or column lies
 * outside the grid.
 */
package com.lansabex.tools.mc.rom3;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.exception.InvalidPositionException;

public class PhysicalBitMapProcessor {
	private RomCode physicalRomCode;

	public PhysicalBitMapProcessor(RomCode physicalRomCode) {
		this.physicalRomCode = physicalRomCode;
	}

	/**
	 * Character codes of the pattern strings: '1' for Bit.ONE, '0' for any other bit, 's' for a
	 * gap and 'x' for a position beyond the ROM edge.
	 */
	public enum Bits {
		B0('0'), B1('1'), B_GAP('s'), B_BOUNDARY('x');
		public final static String VALUE_SET_OF_BIT = "01xs";
		public final static char[] BIT_SET = { '0', '1', 'x', 's' };
		private Character bit;

		private Bits(Character bit) {
			this.bit = bit;
		}

	}

	/**
	 * Walks the cluster row by row, left to right, so a 2x2 cluster at wordLineIndex 2, bitIndex 4
	 * reads (2,4),(2,5),(3,4),(3,5) into four characters. The bit index is checked before the
	 * word-line index, so when both are invalid the bit-index message is the one thrown.
	 */
	public String getCenterPattern(int wordLineIndex, int bitIndex,
			PatternMap patMap) throws InvalidPositionException {
		String cenPat = "";
		int maxRowIndex = patMap.getClusterY() + wordLineIndex;
		int maxColumnIndex = patMap.getClusterX() + bitIndex;
		int wlNum = physicalRomCode.getWord();
		int bNum = physicalRomCode.getBit();
		if ((maxColumnIndex <= bNum)
				&& (bitIndex % patMap.getClusterX() == 0)) {
			if ((maxRowIndex <= wlNum)
					&& (wordLineIndex % patMap.getClusterY() == 0)) {
				for (int i = wordLineIndex; i < maxRowIndex && i < wlNum; i++) {
					for (int j = bitIndex; j < maxColumnIndex && j < bNum; j++) {
						if (physicalRomCode.get(i, j) == Bit.ONE) {
							cenPat = cenPat.concat(Bits.B1.bit.toString());
						} else {
							cenPat = cenPat.concat(Bits.B0.bit.toString());
						}
					}
				}
				return cenPat;

			} else {
				throw new InvalidPositionException(
						"Error in getting the center patter. The word-line index "
								+ wordLineIndex
								+ " is invalid. The word-line index must "
								+ "less or equal ("
								+ wlNum
								+ " - cluster_y)"
								+ " and divide by cluster_y ");
			}
		}
		throw new InvalidPositionException(
				"Error in getting the center patter. The bit index "
						+ bitIndex + " is invalid. The bit index must "
						+ "less or equal (" + bNum + " - cluster_x)"
						+ " and divide by cluster_x ");
	}

	/**
	 * Strips are appended in the fixed order top, bottom, left, right, each only if the PatternMap
	 * flags that side for cenPat; top is row wordLineIndex+clusterY, bottom is row
	 * wordLineIndex-1, left is column bitIndex-1 and right is column bitIndex+clusterX.
	 */
	public String getAroundPattern(int wordLineIndex, int bitIndex,
			PatternMap pm, GapSection g, Gap aboveGap, Gap lowerGap,
			Gap leftGap, Gap rightGap, String cenPat) {
		String arndPat = "";
		if (pm.isTopFlag(cenPat)) {
			boolean isGaps = (aboveGap != null ? true : false);
			arndPat = arndPat.concat(getYPattern(wordLineIndex
					+ pm.getClusterY(), bitIndex, pm.getClusterX(), isGaps));
		}
		if (pm.isBottomFlag(cenPat)) {
			boolean isGaps = (lowerGap != null ? true : false);
			arndPat = arndPat.concat(getYPattern(wordLineIndex - 1, bitIndex,
					pm.getClusterX(), isGaps));
		}
		if (pm.isLeftFlag(cenPat)) {
			boolean isGaps = (leftGap != null ? true : false);
			arndPat = arndPat.concat(getXPattern(wordLineIndex, bitIndex - 1,
					pm.getClusterY(), isGaps));
		}
		if (pm.isRightFlag(cenPat)) {
			boolean isGaps = (rightGap != null ? true : false);
			arndPat = arndPat.concat(getXPattern(wordLineIndex, bitIndex
					+ pm.getClusterX(), pm.getClusterY(), isGaps));
		}
		return arndPat;
	}

	/**
	 * Builds a horizontal strip of clusterX characters from row wordLineIndex starting at
	 * bitIndex; the gap check comes before the row check, and for example wordLineIndex -1 with
	 * clusterX 3 and no gap gives "xxx".
	 */
	public String getYPattern(int wordLineIndex, int bitIndex, int clusterX,
			boolean isGaps) {
		String y = "";
		if (isGaps) {
			for (int i = 0; i < clusterX; i++) {
				y = y.concat(Bits.B_GAP.bit.toString());
			}
			return y;
		} else if ((wordLineIndex >= 0)
				&& (wordLineIndex < physicalRomCode.getWord())) {
			for (int i = 0; i < clusterX; i++) {
				if (physicalRomCode.get(wordLineIndex, bitIndex + i) == Bit.ONE) {
					y = y.concat(Bits.B1.bit.toString());
				} else {
					y = y.concat(Bits.B0.bit.toString());
				}
			}
			return y;
		}
		for (int i = 0; i < clusterX; i++) {
			y = y.concat(Bits.B_BOUNDARY.bit.toString());
		}
		return y;
	}

	/**
	 * Vertical counterpart of getYPattern: clusterY characters down column bitIndex starting at
	 * wordLineIndex, with 'x' characters when the column is outside 0 to bit count minus 1.
	 */
	public String getXPattern(int wordLineIndex, int bitIndex, int clusterY,
			boolean isGaps) {
		String x = "";
		if (isGaps) {
			for (int i = 0; i < clusterY; i++) {
				x = x.concat(Bits.B_GAP.bit.toString());
			}
			return x;
		} else if ((bitIndex >= 0) && (bitIndex < physicalRomCode.getBit())) {
			for (int i = 0; i < clusterY; i++) {
				if (physicalRomCode.get(wordLineIndex + i, bitIndex) == Bit.ONE) {
					x = x.concat(Bits.B1.bit.toString());
				} else {
					x = x.concat(Bits.B0.bit.toString());
				}
			}
			return x;
		}
		for (int i = 0; i < clusterY; i++) {
			x = x.concat(Bits.B_BOUNDARY.bit.toString());
		}
		return x;
	}
}
