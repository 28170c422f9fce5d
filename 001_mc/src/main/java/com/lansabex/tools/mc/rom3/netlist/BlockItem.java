/*
 * Builds the pin lists of one netlist block instance. pinList holds the block's local port names,
 * and instPinList holds, index for index, the net each port connects to. Each setPin*Rule method
 * rebuilds both lists from the first rule's device instance: the bulk pin, the gate pins for the
 * block's v word lines, data pins for bit positions chosen by the ROM code, and then any extra
 * ports not yet present. The single, pair and chain variants differ in how they pick a rule for
 * each bit.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BlockItem {
	private String name;
	private List<String> pinList;
	private List<String> intPinList;
	private List<String> instPinList;
	
	protected BlockItem(String name){
		this.name = name;
	}
	
	protected String getName() {
		return name;
	}
	protected void setName(String name) {
		this.name = name;
	}
	protected List<String> getPinList() {
		return pinList;
	}
	protected void setPinList(List<String> pinList) {
		this.pinList = pinList;
	}
	protected List<String> getIntPinList() {
		return intPinList;
	}
	protected void setIntPinList(List<String> intPinList) {
		this.intPinList = intPinList;
	}
	protected void setInstPinList(List<String> instPinList)
	{
		this.instPinList=instPinList;
	}

	protected List<String> getInstPinList()
	{
		return this.instPinList;
	}
	
	/**
	 * Covers bit positions fromIndex to fromIndex+u-1 of blkOR, giving a pin only where the bit
	 * equals bitProg. The local name uses k, while the net uses fromIndex+k+lmIndex*npb. For
	 * example, blkindex 2, u 4, k 1, clusterindex 3, v 2, numLocalBlk 4 and npb 16 give fromIndex
	 * 8, lmIndex 3*2/4 = 1 and suffix 8+1+16 = 25.
	 */
	protected void setPinSingleRule(List<SingleCase> ruleList, List<PinInst> blkPinInst, int clusterindex, int blkindex, byte u, byte v, Bit bitProg, Word blkOR, int numLocalBlk, int npb){
		SingleCase single;

		int fromIndex = blkindex*u;

		pinList = new ArrayList<String>();
		instPinList = new ArrayList<String>();
		// Every block starts with the bulk pin, which has the same name on both sides.
		pinList.add(ruleList.get(0).devInst.getBulk());
		instPinList.add(ruleList.get(0).devInst.getBulk());
		// With several word lines, the gates are numbered 0..v-1 locally and clusterindex*v+k on
		// the instance, so clusterindex 5 with v 2 gives suffixes 10 and 11. With one word line,
		// the local gate keeps its bare name.
		if(v!=1){
			for(int k=0; k<v; k++){
				pinList.add(ruleList.get(0).devInst.getGate() + k);
				instPinList.add(ruleList.get(0).devInst.getGate() + (clusterindex*v+k));	
			}			
		}
		else{
			pinList.add(ruleList.get(0).devInst.getGate());
			instPinList.add(ruleList.get(0).devInst.getGate() + clusterindex);
		}
		
		int lmIndex = clusterindex*v/numLocalBlk;
		for(int k=0; k<u; k++){
			if(blkOR.get(blkindex*u+k)==bitProg){
				pinList.add(ruleList.get(0).devInst.getDrain() + k);
				// The rule whose bit matches supplies the drain name that is looked up in
				// blkPinInst to find the connected net.
				single = chooseSingleCase(ruleList, blkOR.get(fromIndex+k));
				instPinList.add(RomNetlists.choosePinInst(blkPinInst, single.devInst.getDrain()).getConnected() + (fromIndex+k+lmIndex*npb));
			}
		}
		// exPorts and exDevInsPorts are paired by position; a port is skipped if its name is
		// already a local pin.
		for(int i=0; i<ruleList.get(0).devInst.exPorts.size(); i++){
			if(!pinList.contains(ruleList.get(0).devInst.exPorts.get(i))){
				pinList.add(ruleList.get(0).devInst.exPorts.get(i));
				instPinList.add(ruleList.get(0).devInst.exDevInsPorts.get(i));
			}
		}
	}
	
	/**
	 * Returns the first rule whose bit is bitVal, or null.
	 */
	private SingleCase chooseSingleCase(List<SingleCase> ruleList, Bit bitVal){
		for(int i=0; i<ruleList.size(); i++){
			if(ruleList.get(i).getBit() == bitVal)
				return ruleList.get(i);
		}
		return null;
	}
	
	/**
	 * npb is the physical bit count of psb; it spaces the net indices of successive lmIndex
	 * groups.
	 */
	protected void setPinPairRule(RomCode psb, List<PairCase> ruleList, List<PinInst> blkPinInst, int clusterindex, int blkindex, byte u, byte v, Bit bitProg, int numLocalBlk){
		PairCase pair;
		int npb = psb.getBit();
		int fromIndex = blkindex*u;
		int toIndex = (blkindex+1)*u;
		int lmIndex;

		pinList = new ArrayList<String>();
		instPinList = new ArrayList<String>();
		pinList.add(ruleList.get(0).devInst.getBulk());
		instPinList.add(ruleList.get(0).devInst.getBulk());
		if(v!=1){
			for(int k=0; k<v; k++){
				pinList.add(ruleList.get(0).devInst.getGate() + k);
				instPinList.add(ruleList.get(0).devInst.getGate() + (clusterindex*v+k));	
			}			
		}
		else{
			pinList.add(ruleList.get(0).devInst.getGate());
			instPinList.add(ruleList.get(0).devInst.getGate() + clusterindex);
		}
		
		lmIndex = clusterindex*v/numLocalBlk;

		// With one word line, words pair even with odd, so clusterindex 4 pairs with 5 and 5 pairs
		// with 4.
		if(v==1){
			Bit currBits[] = psb.get(clusterindex).get(fromIndex, toIndex);
			Bit pairBits[];
			if(clusterindex%2==0)
				pairBits = psb.get(clusterindex+1).get(fromIndex, toIndex);
			else
				pairBits = psb.get(clusterindex-1).get(fromIndex, toIndex);
			Bit currBit, pairBit;
			for(int k=0; k<u; k++){
				currBit = currBits[k];
				pairBit = pairBits[k];
				pair = choosePairCase(ruleList, currBit, pairBit, bitProg);
				// An empty pin name in the chosen rule means this bit gets no pin.
				if(!pair.getPin().equals("")){
					pinList.add(pair.getPin() + k);
					// A programmed bit connects to the net found in blkPinInst. Otherwise the net
					// is shared by the pair and named from both word indices: pin D, words 4 and
					// 5, bit 9 and lmIndex 0 give D4_5_9 for either word.
					if(currBit==bitProg){
						instPinList.add(RomNetlists.choosePinInst(blkPinInst, pair.getPin()).getConnected() + (fromIndex+k+lmIndex*npb));
					}
					else if(clusterindex%2==0){
						instPinList.add(pair.getPin() + clusterindex + "_" + (clusterindex+1) + "_" + (fromIndex+k+lmIndex*npb));
					}
					else{
						instPinList.add(pair.getPin() + (clusterindex-1) + "_" + clusterindex + "_" + (fromIndex+k+lmIndex*npb));
					}
				}
			}			
		}
		else{
			Bit currBits[];
			Bit pairBits[];
			Bit currBit, pairBit;
			PairCase pair1, pair2;
			for(int k=0; k<u; k++){
				for(int i=0; i<v; i+=2){
					currBits = psb.get(clusterindex*v+i).get(fromIndex, toIndex);
					pairBits = psb.get(clusterindex*v+i+1).get(fromIndex, toIndex);
					currBit = currBits[k];
					pairBit = pairBits[k];
					pair1 = choosePairCase(ruleList, currBit, pairBit, bitProg);
					// pair2 swaps the roles, choosing the rule as seen from the partner word.
					pair2 = choosePairCase(ruleList, pairBit, currBit, bitProg);
					if(currBit==bitProg){
						if(!pinList.contains(pair1.getPin() + k)){
							pinList.add(pair1.getPin() + k);
							instPinList.add(RomNetlists.choosePinInst(blkPinInst, pair1.getPin()).getConnected() + (fromIndex+k+lmIndex*npb));
						}
					}
					else{
						if(pairBit==bitProg){
							if(!pinList.contains(pair2.getPin() + k)){
								pinList.add(pair2.getPin() + k);
								instPinList.add(RomNetlists.choosePinInst(blkPinInst, pair2.getPin()).getConnected() + (fromIndex+k+lmIndex*npb));
							}
						}
					}
				}
			}
		}

		for(int i=0; i<ruleList.get(0).devInst.exPorts.size(); i++){
			if(!pinList.contains(ruleList.get(0).devInst.exPorts.get(i))){
				pinList.add(ruleList.get(0).devInst.exPorts.get(i));
				instPinList.add(ruleList.get(0).devInst.exDevInsPorts.get(i));
			}
		}
	}
	
	/**
	 * Returns the first rule for currBit whose bit is the programmed value or whose expected
	 * partner bit equals pairBit, or null.
	 */
	private PairCase choosePairCase(List<PairCase> ruleList, Bit currBit, Bit pairBit, Bit bitProg){
		for(Iterator<PairCase> iterator = ruleList.iterator(); iterator.hasNext();){
			PairCase tmp = iterator.next();
			if(currBit == tmp.getBit()){
				if(tmp.getBit()==bitProg || pairBit==tmp.getPairBit()){
					return tmp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Judges each bit together with the words before and after it. Past the first or last word,
	 * the missing neighbour is filled with Bit.valueOf(dummyword==bitProg). Only v == 1 adds bit
	 * pins; for any other v the lists hold just the bulk, the gates and the extra ports.
	 */
	protected void setPinChainRule(RomCode psb, List<ChainCase> ruleList, Bit dummyword, int clusterindex, int blkindex, byte u, byte v, Bit bitProg, int numLocalBlk) throws IOException{
		ChainCase chain;
		int npb = psb.getBit();
		int fromIndex = blkindex*u;
		int toIndex = (blkindex+1)*u;
		int lmIndex;

		pinList = new ArrayList<String>();
		instPinList = new ArrayList<String>();
		pinList.add(ruleList.get(0).devInst.getBulk());
		instPinList.add(ruleList.get(0).devInst.getBulk());
		if(v!=1){
			for(int k=0; k<v; k++){
				pinList.add(ruleList.get(0).devInst.getGate() + k);
				instPinList.add(ruleList.get(0).devInst.getGate() + (clusterindex*v+k));	
			}			
		}
		else{
			pinList.add(ruleList.get(0).devInst.getGate());
			instPinList.add(ruleList.get(0).devInst.getGate() + clusterindex);
		}

		lmIndex = clusterindex*v/numLocalBlk;

		if(v==1){
			Bit currBits[] = psb.get(clusterindex).get(fromIndex, toIndex);
			Bit prevBits[];
			if(clusterindex>0)
				prevBits = psb.get(clusterindex-1).get(fromIndex, toIndex);
			else{
				prevBits = new Bit[u];
				Arrays.fill(prevBits, Bit.valueOf(dummyword==bitProg));
			}
			Bit nextBits[];
			if(clusterindex<psb.getWord()-1)
				nextBits = psb.get(clusterindex+1).get(fromIndex, toIndex);
			else{
				nextBits = new Bit[u];
				Arrays.fill(nextBits, Bit.valueOf(dummyword==bitProg));
			}
			Bit currBit, prevBit, nextBit;
			for(int k=0; k<u; k++){
				currBit = currBits[k];
				prevBit = prevBits[k];
				nextBit = nextBits[k];
				chain = chooseChainCase(ruleList, currBit, prevBit, nextBit, bitProg);
				// Unlike the other rule kinds, a bit with no matching chain rule stops the build
				// with an IOException that names the bit and word.
				if(chain==null)
					throw new IOException("No chain rule matches bit " + k + " of word " + clusterindex);
				
				if(!chain.getPin().equals("")){
					// A rule with a pin expression adds two pins per bit, joined to the index by
					// an underscore (bit 3 gives P_3 and E_3). Without one, a single pin is added
					// with the index appended directly.
					if (!chain.getPinExp().equals("")){
						pinList.add(chain.getPin()+ "_" +k);
						pinList.add(chain.getPinExp()+ "_" +k);
						instPinList.add(chain.getPin()+ "_" +(fromIndex+k+lmIndex*npb));
						instPinList.add(chain.getPinExp()+ "_" +(fromIndex+k+lmIndex*npb));
					}
					else{
						pinList.add(chain.getPin() + k);
						instPinList.add(chain.getPin() + (fromIndex+k+lmIndex*npb));
					}
				}
			
			}			
		}
		
		for(int i=0; i<ruleList.get(0).devInst.exPorts.size(); i++){
			if(!pinList.contains(ruleList.get(0).devInst.exPorts.get(i))){
				pinList.add(ruleList.get(0).devInst.exPorts.get(i));
				instPinList.add(ruleList.get(0).devInst.exDevInsPorts.get(i));
			}
		}
	}
	
	/**
	 * Returns the first rule for currBit whose bit is the programmed value, or whose neighbour
	 * bits agree. A null neighbour in the rule matches anything on that side, but only if the
	 * other side matches. Returns null when no rule fits.
	 */
	private ChainCase chooseChainCase(List<ChainCase> ruleList, Bit currBit, Bit prevBit, Bit nextBit, Bit bitProg){
		for(Iterator<ChainCase> iterator = ruleList.iterator(); iterator.hasNext();){
			ChainCase tmp = iterator.next();
			if(currBit == tmp.getBit()){
				if(tmp.getBit()==bitProg ||
						(prevBit == tmp.getPrevChainBit() && nextBit == tmp.getNextChainBit()) ||
						(prevBit == tmp.getPrevChainBit() && tmp.getNextChainBit() == null) ||
						(tmp.getPrevChainBit() == null && nextBit == tmp.getNextChainBit())){
					return tmp;
				}
			}
		}
		return null;
	}
}
