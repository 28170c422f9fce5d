/*
 * Contract for a netlist rule: getBlockItemsInfo builds the grid of named block items, which
 * makeBlockItems then uses to write each block's subcircuit and instBlockItems to write its
 * instances; getGatePortOfRuleExpr gives the gate port name.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.io.IOException;
import java.util.List;

public abstract class RuleExpr {
	abstract BlockItem[][] getBlockItemsInfo(String prefixBlkName, RomCode psb, 
			BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg, int word, 
			int bit, int mux, int numLocalBlk) throws IOException;
	abstract void makeBlockItems(List<NetlistWriter> writers, BlockItem[][] blkCell, 
			RomCode psb, BlockInfo blockInfo, List<DeviceInfo> devices, Bit bitProg) throws IOException;
	abstract void instBlockItems(List<NetlistWriter> writers, BlockItem[][] blkCell) throws IOException;
	abstract String getGatePortOfRuleExpr();

}
