/*
 * Builds a ROM netlist by matching each code bit against an ordered list of chain rules, which
 * compare the bit with the same bit in the previous and next word. getBlockItemsInfo divides the
 * ROM into a grid of blocks, names each block and sets its pins. makeBlockItems writes one
 * definition per distinct block name, and instBlockItems then writes an instance for every grid
 * cell. The rule list and the dummyword field are shared state: the matcher reads the rules, and
 * dummyword stands in for the missing neighbour at the first and last word.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclass of RuleExpr for logic of writing netlist file.
 *
 * 1.Process chain rule.
 *
 *
 *
 */
public class ChainRule extends RuleExpr {
	/** List of ChainCase */
	private List<ChainCase> ruleList = new ArrayList<ChainCase>();

	/** List of all pins connected with a certain block */
	private List<PinInst> blkPinInst = new ArrayList<PinInst>();

	/** Data for dummy word line for data chain */
	private Bit dummyword;

	/**
	 * @return the dummyword
	 */
	public Bit getDummyword() {
		return dummyword;
	}

	/**
	 * @param dummyword
	 *            the dummyword to set
	 */
	public void setDummyword(Bit dummyword) {
		this.dummyword = dummyword;
	}

	/**
	 * Returns a copy of the first rule matching the current bit and its
	 * neighbours, or null if none matches.
	 *
	 * @param currBit
	 * @param prevBit
	 * @param nextBit
	 * @param bitProg
	 * @return
	 */
	private ChainCase chooseChainCase(Bit currBit, Bit prevBit, Bit nextBit,
			Bit bitProg) {
		// Rules are tried in the order they were added, and the first one that matches wins.
		for (ChainCase tmp : ruleList) {
			// Current, previous and next code bit cases.
			// 1. Current = Program?
			// 2. Next chain bit = NULL?
			// 3. Previous chain bit = NULL?
			// 4. Next chain bit = Nextbit?
			// 5. Previous chain bit = PreBit?
			boolean flg = true;

			// A rule with the programmed value matches on the current bit alone. Otherwise both
			// neighbours must match, or one rule neighbour is null and acts as a wildcard. For
			// example, with current ONE, previous ZERO, next ONE and bitProg ZERO, a rule (ONE,
			// prev ZERO, next null) matches through the second clause.
			if (currBit == tmp.getBit()) {
				if (tmp.getBit() == bitProg) {
					flg = false;
				} else {
					if ((prevBit == tmp.getPrevChainBit() && nextBit == tmp
							.getNextChainBit())
							|| (prevBit == tmp.getPrevChainBit() && tmp
									.getNextChainBit() == null)
							|| (tmp.getPrevChainBit() == null && nextBit == tmp
									.getNextChainBit())) {
						flg = false;
					}
				}
			}

			if (!flg) {
				return new ChainCase(tmp);
			}
		}

		return null;
	}

	@Override
	BlockItem[][] getBlockItemsInfo(String prefixBlkName, RomCode psb,
			BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg,
			int word, int bit, int mux, int numLocalBlk) throws IOException {

		byte bitPerBlk = blockInfo.getBitPerBlk();
		byte wlPerBlk = blockInfo.getWlPerBlk();
		// Integer division sets the grid size. With word 64, mux 4 and wlPerBlk 1 there are 16
		// rows, and with bit 8, mux 4 and bitPerBlk 4 there are 8 columns.
		BlockItem[][] items = new BlockItem[word / mux / wlPerBlk][bit * mux
				/ bitPerBlk];
		int dummy = 0;
		if (dummyword == Bit.ONE) {
			// When dummyword is ONE, the mask has the low bitPerBlk bits set (bitPerBlk 4 gives
			// 15); otherwise it stays 0.
			dummy = (1 << bitPerBlk) - 1;
		}
		for (int index = 0; index < word / mux / wlPerBlk; index++) {
			for (int index2 = 0; index2 < bit * mux / bitPerBlk; index2++) {
				String blockName = RomNetlists.getSubCktName(psb, index
						* wlPerBlk, index2, blockInfo, bitProg, prefixBlkName)
						+ RomNetlists.getExtSubCktName(psb, index * wlPerBlk,
								index2, blockInfo, dummy);
				items[index][index2] = new BlockItem(blockName);
				items[index][index2].setPinChainRule(psb, ruleList, dummyword,
						index, index2, bitPerBlk, wlPerBlk, bitProg,
						numLocalBlk);
				// Chain cases are computed here only to build the internal pin list.
				// makeBlockItems computes them again for writing.
				List<SingleCase> chainList = deteChainCasesOfBlock(psb, index,
						index2, bitPerBlk, wlPerBlk, bitProg);
				items[index][index2].setIntPinList(RomNetlists.createIntPinList(
						chainList, devices, items[index][index2].getPinList(),
						bitPerBlk, wlPerBlk));
			}
		}
		return items;
	}

	/**
	 *
	 * @param psb
	 * @param wordind
	 * @param componentIndex
	 * @param bitPerBlk
	 * @param wlPerBlk
	 * @param bitProg
	 * @return
	 * @throws IOException
	 */
	private List<SingleCase> deteChainCasesOfBlock(RomCode psb, int wordind,
			int componentIndex, byte bitPerBlk, byte wlPerBlk, Bit bitProg)
			throws IOException {
		List<SingleCase> chainList = new ArrayList<SingleCase>();
		// Column 2 with bitPerBlk 4 gives fromIndex 8 and toIndex 12.
		int fromIndex = componentIndex * bitPerBlk;
		int toIndex = (componentIndex + 1) * bitPerBlk;
		Bit[] currBit;
		Bit[] prevBit;
		Bit[] nextBit;
		Bit currbit;
		Bit prevbit;
		Bit nextbit;
		if (wlPerBlk == 1) {
			currBit = psb.get(wordind).get(fromIndex, toIndex);
			if (wordind > 0) {
				prevBit = psb.get(wordind - 1).get(fromIndex, toIndex);
			} else {
				prevBit = new Bit[bitPerBlk];
				// The first word has no previous word, so every previous bit takes the value
				// derived from whether dummyword equals bitProg. The last word is handled the same
				// way for next bits.
				Arrays.fill(prevBit, Bit.valueOf(dummyword == bitProg));
			}
			if (wordind < psb.getWord() - 1) {
				nextBit = psb.get(wordind + 1).get(fromIndex, toIndex);
			} else {
				nextBit = new Bit[bitPerBlk];
				Arrays.fill(nextBit, Bit.valueOf(dummyword == bitProg));
			}

			for (int k = 0; k < bitPerBlk; k++) {
				currbit = currBit[k];
				prevbit = prevBit[k];
				nextbit = nextBit[k];
				ChainCase chain = chooseChainCase(currbit, prevbit, nextbit,
						bitProg);
				// A bit with no matching rule stops netlist generation.
				if (chain == null) {
					throw new IOException("No chain rule matches bit " + k
							+ " of word " + wordind);
				}
				// Suffixing with the bit position gives each bit distinct nets. With pinExp set,
				// drain "bl" at k 3 becomes "bl_3", and source changes the same way. Otherwise, if
				// the pin equals the drain, only the drain changes, to "bl3".
				if (chain.getPinExp() != null && !chain.getPinExp().equals("")) {
					// "___xx_xx" style.
					chain.devInst.setDrain(chain.devInst.getDrain() + "_" + k);
					chain.devInst.setSource(chain.devInst.getSource() + "_" + k);
				} else if (chain.getPin().equals(chain.devInst.getDrain())) {
					// "yy_xx" style.
					chain.devInst.setDrain(chain.devInst.getDrain() + k);
				}
				chainList.add(chain);
			}
			return chainList;
		} else {
			// Blocks with more than one word line get an empty list, so no body elements are
			// written for them.
			return chainList;
		}
	}

	@Override
	void makeBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems,
			RomCode psb, BlockInfo blockInfo, List<DeviceInfo> devices,
			Bit bitProg) throws IOException {

		// Grid cells that share a name reuse one definition, so each name is written only once.
		Set<String> setName = new HashSet<String>();
		byte bitPerBlk = blockInfo.getBitPerBlk();
		byte wlPerBlk = blockInfo.getWlPerBlk();
		String blkName;

		for (int index = 0; index < blkItems.length; index++) {
			for (int index2 = 0; index2 < blkItems[0].length; index2++) {
				blkName = blkItems[index][index2].getName();
				if (setName.contains(blkName)) {
					continue;
				}

				List<SingleCase> chainList = deteChainCasesOfBlock(psb, index,
						index2, bitPerBlk, wlPerBlk, bitProg);

				for (NetlistWriter writer : writers) {
					writer.writeHeadBlockItem(blkItems[index][index2]);
					// count is the position in chainList, split into bit and word within the
					// block. With count 5 and bitPerBlk 4 that gives 1 and 1. Entries with an
					// empty pin are skipped but still counted, which keeps later positions
					// aligned.
					int count = 0;
					for (SingleCase chainCase : chainList) {
						if (!chainCase.getPin().equals("")) {
							DeviceInfo device = RomNetlists.chooseDevInfo(
									devices, chainCase.devInst.getDevice());
							RomNetlists.writeBodyElemBlockItem(writer, device,
									chainCase, wlPerBlk, count % bitPerBlk,
									count / bitPerBlk);
						}
						count++;
					}
					writer.writeEndingBlockItem(blkName);
				}
				setName.add(blkName);
			}
		}
	}

	@Override
	void instBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems)
			throws IOException {

		// Columns form the outer loop. The writer receives the row index first and then the column
		// index, and blkItems must have at least one row.
		for (int index = 0; index < blkItems[0].length; index++) {
			for (int index2 = 0; index2 < blkItems.length; index2++) {
				for (NetlistWriter writer : writers) {
					writer.writeInstBlockItem(blkItems[index2][index], index2,
							index);
				}
			}
		}
	}

	/**
	 * @return the gate port of the first chain rule
	 */
	@Override
	String getGatePortOfRuleExpr() {
		// ruleList must not be empty here.
		return ruleList.get(0).devInst.getGate();
	}

	/**
	 * Add instance of RuleExpr.
	 *
	 * @param pairCase
	 */
	public void addRuleList(ChainCase pairCase) {
		// The order of addition sets the matching priority in chooseChainCase.
		ruleList.add(pairCase);
	}

	/**
	 *
	 * @param pinInst
	 */
	public void addPinInst(PinInst pinInst) {
		blkPinInst.add(pinInst);
	}
}
