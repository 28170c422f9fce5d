/*
 * Builds ROM netlist blocks under a pair rule, choosing each bit's device from its own value and
 * the value at the same position on its partner wordline. getBlockItemsInfo lays named blocks out
 * in a grid, makeBlockItems writes one subcircuit definition per distinct name, and instBlockItems
 * writes the instances from that same grid. All of them depend on ruleList being filled through
 * addRuleList first.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PairRule extends RuleExpr {
	/**
	 * choosePairCase takes the first match, so insertion order sets priority.
	 */
	private List<PairCase> ruleList=new ArrayList<PairCase>();
	/**
	 * Handed to each block's setPinPairRule.
	 */
	private List<PinInst> blkPinInst=new ArrayList<PinInst>();
	
	// 인자로 전달된 예외적인 case인지 파악하고 맞다면 해당 PairCase return
	private PairCase choosePairCase(Bit currBit,Bit pairBit,Bit bitProg){
		// A case matches when its bit equals the current bit and either the current bit is the
		// programmed bit or the partner bit equals the case's pair bit. Returning a copy keeps
		// detePairCasesOfBlock's drain change off the stored rule.
		for(PairCase pairCase:ruleList){
			if(currBit==pairCase.getBit()&&
					(currBit==bitProg||pairBit==pairCase.getPairBit()))
				return (new PairCase(pairCase));
		}
		return null;
	}
	public static String makeSubCktNameOfPairRule(RomCode romCode,int wlindex,int blkindex,BlockInfo blockInfo,Bit bitProg,String prefixBlkName){
		String subCktName=RomNetlists.getSubCktName(romCode,wlindex,blkindex,blockInfo,bitProg,prefixBlkName);
		// wl 하나가 blk인 경우 짝이 되는 wl의 programmed bit를 이름에 덧붙임
		if(blockInfo.getWlPerBlk()==1){
			int start,end;
			start=blkindex*blockInfo.getBitPerBlk();
			end=(blkindex+1)*blockInfo.getBitPerBlk();
			// An even index pairs with the next wordline and an odd one with the previous, so 4
			// pairs with 5 and 5 with 4. With bitPerBlk 4 and blkindex 2, the partner's slice 8 to
			// 12 is appended.
			int e=(wlindex%2==0)?wlindex+1:wlindex-1;
			subCktName+=RomNetlists.getProgrammedBitString(romCode.get(e).toString(start,end),bitProg);
		}
		return subCktName;
	}
	@Override
	BlockItem[][] getBlockItemsInfo(String prefixBlkName,RomCode romCode, BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg,int word,int bit,int mux,int numLocalBlk)
			throws IOException {
		int clusterindex,blkindex;
		BlockItem[][] items;
		List<SingleCase> pairList;
		BlockItem blkItem;
		String blockName;
		byte bitPerBlk=blockInfo.getBitPerBlk();
		byte wlPerBlk=blockInfo.getWlPerBlk();
		boolean emptyBody;
		// For example, word 64, mux 4 and wlPerBlk 2 give 8 cluster rows, and bit 8, mux 4 and
		// bitPerBlk 4 give 8 block columns.
		items=new BlockItem[word/mux/wlPerBlk][bit*mux/bitPerBlk];
		for(clusterindex=0;clusterindex<word/mux/wlPerBlk;clusterindex++){
			for(blkindex=0;blkindex<bit*mux/bitPerBlk;blkindex++){
				pairList=detePairCasesOfBlock(romCode,clusterindex,blkindex,bitPerBlk,wlPerBlk,bitProg);
				emptyBody=isEmptyBodyBlock(pairList);
				// The block is dropped only when it is empty and empty removal is on. A dropped
				// block gets a null name, which makeBlockItems skips.
				if(!emptyBody || (emptyBody&&!blockInfo.isRemoveEmpty())){ 
					blockName=makeSubCktNameOfPairRule(romCode,clusterindex*wlPerBlk,blkindex,blockInfo,bitProg,prefixBlkName);
					blkItem= new BlockItem(blockName);
					blkItem.setPinPairRule(romCode,ruleList,blkPinInst, clusterindex,blkindex,bitPerBlk,wlPerBlk,bitProg,numLocalBlk);
					blkItem.setIntPinList(RomNetlists.createIntPinList(pairList, devices, blkItem.getPinList(), bitPerBlk, wlPerBlk));
					items[clusterindex][blkindex]=blkItem;
				}
				else
					items[clusterindex][blkindex]=new BlockItem(null);
			}
		}
		return items;
	}
	
	// pairList중 body를 가지는게 하나라도 있다면 false. body를 하나도 가지지 않은 pairCase들로만 이루어져 있다면 true
	private boolean isEmptyBodyBlock(List<SingleCase> pairList){
		boolean emptyBody=true;
		for(SingleCase pairCase:pairList){
			// An empty pin marks a case without a body, so an empty list counts as empty.
			if(!pairCase.getPin().equals("")){
				emptyBody=false;
				break;
			}
		}
		return emptyBody;
	}
	
	@Override
	void makeBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems, RomCode romCode, BlockInfo blockInfo,List<DeviceInfo> devices,Bit bitProg) throws IOException {
		List<SingleCase> pairList;
		byte bitPerBlk=blockInfo.getBitPerBlk();
		byte wlPerBlk=blockInfo.getWlPerBlk();
		BlockItem blkItem;
		String blkName;
		int blkindex;
		int clusterindex;
		int count=0;
		Set<String> setName=new HashSet<String>();
		for(clusterindex=0;clusterindex<blkItems.length;clusterindex++){
			for(blkindex=0;blkindex<blkItems[0].length;blkindex++){
				blkItem=blkItems[clusterindex][blkindex];
				blkName=blkItem.getName();
				// Each distinct name is defined once, and null names are skipped.
				if(blkName!=null&&!setName.contains(blkName)){
					pairList=detePairCasesOfBlock(romCode,clusterindex,blkindex,bitPerBlk,wlPerBlk,bitProg);
					for(NetlistWriter writer:writers){
						writer.writeHeadBlockItem(blkItem);
						count=0;
						for(SingleCase pairCase:pairList){
							if(!pairCase.getPin().equals("")){	// body가 없는 경우도 고려
								DeviceInfo aDevInfo=RomNetlists.chooseDevInfo(devices, pairCase.devInst.getDevice());
								RomNetlists.writeBodyElemBlockItem(writer, aDevInfo, pairCase, wlPerBlk,count%bitPerBlk,count/bitPerBlk);
							}
							// count advances for bodiless cases too, so it stays equal to the list
							// index. With bitPerBlk 4, count 6 places the element at column 2, row
							// 1.
							count++;
						}
						writer.writeEndingBlockItem(blkName);
					}
					setName.add(blkName);
				}
			}
		}
	}

	private List<SingleCase> detePairCasesOfBlock(RomCode romCode,
			int clusterindex, int blkindex, byte bitPerBlk, byte wlPerBlk,
			Bit bitProg)throws IOException {
		int i,j;
		Bit currBit,pairBit;
		List<SingleCase> pairList;
		PairCase pair;
		int start,end;
		Bit[] currBits,pairBits;
		pairList=new ArrayList<SingleCase>();
		start=blkindex*bitPerBlk; 
		end=(blkindex+1)*bitPerBlk;
		for(i=0;i<wlPerBlk;i++){
			currBits=romCode.get(clusterindex*wlPerBlk+i).get(start, end);
			// The partner is the next wordline for an even global index and the previous one for
			// an odd index.
			pairBits=((clusterindex*wlPerBlk+i)%2==0)?romCode.get(clusterindex*wlPerBlk+i+1).get(start, end):romCode.get(clusterindex*wlPerBlk+i-1).get(start, end);
			for(j=0;j<bitPerBlk;j++){	
				currBit=currBits[j];
				pairBit=pairBits[j];
				pair=choosePairCase(currBit,pairBit,bitProg);
				// Adjusts the copied case's drain by column j, so each bit of a row gets its own
				// drain.
				pair.devInst.setDrain(pair.devInst.getDrain()+j);
				pairList.add(pair);
			}
		}
		return pairList;
	}
	@Override
	void instBlockItems(List<NetlistWriter> writers, BlockItem[][] blkItems)
			throws IOException {
		int clusterindex,blkindex;
		
		// Writes in column-major order: every cluster of block 0, then every cluster of block 1.
		for(blkindex=0;blkindex<blkItems[0].length;blkindex++){
			for(clusterindex=0;clusterindex<blkItems.length;clusterindex++){
				for(NetlistWriter writer:writers)
					writer.writeInstBlockItem(blkItems[clusterindex][blkindex],clusterindex,blkindex);
			}
		}
	}
	@Override
	String getGatePortOfRuleExpr() {
		// ruleList must be non-empty here.
		return ruleList.get(0).devInst.getGate();
	}
	public void addRuleList(PairCase aPairCase){
		ruleList.add(aPairCase);
	}
	public void addPinInst(PinInst aPinInst){
		blkPinInst.add(aPinInst);
	}

}
