/*
 * Maps each code bit to one device case and builds block items from it. The code is read as
 * word/mux rows by bit*mux columns, split into blocks of u columns by v rows. getBlockItemsInfo
 * names and pins each block, makeBlockItems writes one subcircuit per distinct name, and
 * instBlockItems instances every grid cell. Cases and pin instances must be added first.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SingleRule extends RuleExpr{
	private List<SingleCase> ruleList;
	private List<PinInst> blkPinInst;

	public SingleRule(){
		this.ruleList = new ArrayList<SingleCase>();
		this.blkPinInst = new ArrayList<PinInst>();
	}

	/**
	 * Returns a copy of the first case whose bit is bitVal, or null if none matches.
	 */
	private SingleCase chooseRuleCase(Bit bitVal){
		for(int i = 0; i < this.ruleList.size(); i++){
			if( this.ruleList.get(i).getBit() == bitVal ){
				SingleCase singleCase = new SingleCase(this.ruleList.get(i));
				return singleCase;
			}
		}
		return null;
	}

	@Override
	BlockItem[][] getBlockItemsInfo(String prefixBlkName, RomCode psb,
			BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg,
			int word, int bit, int mux, int numLocalBlk) throws IOException{
		List<SingleCase> singleList;
		String blockName;
		Word blkOR;
		boolean emptyBody;
		byte u = blockInfo.getBitPerBlk();
		byte v = blockInfo.getWlPerBlk();
		BlockItem[][] items = new BlockItem[word / mux / v][bit * mux / u];
		for(int clusterindex = 0; clusterindex < word / mux / v; clusterindex++){
			
			// blkOR is bitProg in each column that is programmed in any row of this cluster,
			// otherwise its complement.
			blkOR = new Word(bit * mux, bitProg.not());
			for(int k = clusterindex * v; k < (clusterindex + 1) * v; k++)
				for(int h = 0; h < bit * mux; h++)
					if(psb.get(k, h) == bitProg) blkOR.set(h, bitProg);
			
			for(int blkindex = 0; blkindex < bit * mux / u; blkindex++){				
				blockName = RomNetlists.getSubCktName(psb, clusterindex * v, blkindex, blockInfo, bitProg, prefixBlkName);
				singleList = deteSingleCasesOfBlock(psb, clusterindex, blkindex, u, v, bitProg);
				emptyBody = this.isEmptyBodyBlock(singleList);
				// Only when the block is empty and removal is enabled does it become an unnamed
				// placeholder.
				if(emptyBody && (emptyBody == blockInfo.isRemoveEmpty()) )
					items[clusterindex][blkindex] = new BlockItem(null);
				else{
					items[clusterindex][blkindex] = new BlockItem(blockName);
					items[clusterindex][blkindex].setPinSingleRule(this.ruleList, this.blkPinInst, 
							clusterindex, blkindex, u, v, bitProg, blkOR, numLocalBlk, bit * mux);
					items[clusterindex][blkindex].setIntPinList( 
							RomNetlists.createIntPinList(singleList, devices, 
									items[clusterindex][blkindex].getPinList(), u, v) );
				}
			}
		}
		return items;
	}

	/**
	 * Unprogrammed cells get drain suffix "_k_h", unique in the block; programmed cells get just
	 * h, sharing one drain per column. For drain "d" at row 1, column 2, that is "d_1_2" or "d2".
	 * Every bit needs a matching case.
	 */
	private List<SingleCase> deteSingleCasesOfBlock(RomCode psb,
			int clusterindex, int blkindex, byte u, byte v, Bit bitProg) throws IOException {
		List<SingleCase> singleList = new ArrayList<SingleCase>();
		for(int k = 0; k < v; k++){
			for(int h = 0; h < u; h++){
				SingleCase single = chooseRuleCase( psb.get(clusterindex * v + k, blkindex * u + h) );
				if( single.getBit() == bitProg.not() )
					single.devInst.setDrain(single.devInst.getDrain() + "_" + k + "_" + h);
				else
					single.devInst.setDrain(single.devInst.getDrain() + h);
				singleList.add(single);
			}
		}
		return singleList;
	}

	@Override
	void makeBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems,
			RomCode psb, BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg) throws IOException {
		// Names encode content, so this set makes each distinct subcircuit be written once.
		Set<String> setName = new HashSet<String>();
		byte u = blockInfo.getBitPerBlk();
		byte v = blockInfo.getWlPerBlk();
		for(int clusterindex = 0; clusterindex < blkItems.length; clusterindex++){
			for(int blkindex = 0; blkindex < blkItems[0].length; blkindex++){				
				String blkName = blkItems[clusterindex][blkindex].getName();
				if( blkName != null && setName.contains(blkName) == false){
					List<SingleCase> singleList = deteSingleCasesOfBlock(psb, clusterindex, blkindex, u, v, bitProg);
					for(NetlistWriter writer : writers){
						writer.writeHeadBlockItem(blkItems[clusterindex][blkindex]);
						int count = 0;
						for(SingleCase singleCase : singleList){
							// Cases without a pin place no device but still advance count.
							if( singleCase.getPin().equals("") == false){
								DeviceInfo device = RomNetlists.chooseDevInfo(devices, singleCase.devInst.getDevice());
								RomNetlists.writeBodyElemBlockItem(writer, device, singleCase, v,
										count % u, count / u);
							}
							count++;
						}
						writer.writeEndingBlockItem(blkName);
					}
					setName.add(blkName);
				}
			}
		}
	}

	@Override
	void instBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems)
			throws IOException {
		// Block index is the outer loop and cluster the inner one; placeholders reach writers too.
		for(int blkindex = 0; blkindex < blkItems[0].length; blkindex++){	
			for(int clusterindex = 0; clusterindex < blkItems.length; clusterindex++){	
				for(NetlistWriter writer : writers){
					writer.writeInstBlockItem(blkItems[clusterindex][blkindex], clusterindex, blkindex);
				}
			}
		}
	}

	@Override
	String getGatePortOfRuleExpr(){
		// Requires at least one rule case.
		return this.ruleList.get(0).devInst.getGate();
	}

	public void addRuleList(SingleCase pairCase) {
		this.ruleList.add(pairCase);
	}

	public void addPinInst(PinInst pinInst) {
		this.blkPinInst.add(pinInst);
	}

	public boolean isEmptyBodyBlock(List<SingleCase> list) {
		for (SingleCase sc : list){
			if("".equals(sc.getPin()) == false) return false;
		}
		return true;
	}
}
