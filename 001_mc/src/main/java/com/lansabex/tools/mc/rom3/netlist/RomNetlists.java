/*
 * Static helpers and node/attribute name constants for turning ROM code into netlists. The naming
 * helpers read bit slices of the code, so blocks with identical content get identical subcircuit
 * names; this lets rule classes such as SingleRule write each distinct block once. Other helpers
 * look up devices and pins by name and build the core's port list and a block's internal-pin list.
 * Two more copy a base SPICE or gate-level file, putting a generated core netlist in place of that
 * cell's old definition.
 */
package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;
import com.lansabex.tools.mc.rom3.code.Word;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class RomNetlists {
	/** <rule> node kind */
	public static final String RULE_KIND = "rule";
	/** Programmed bit. <const>RULE_SPEC</const>'s <const>BIT</const> value. */
	public static final String SET_BIT_PROGRAMMED = "programmed";
	/** root for device-list of Device function */
	public static final String DEVICES_ROOT = "devices";
	/** <device> node kind */
	public static final String DEVICE_CHILD = "device";	
	/** name attribute */
	public static final String DEVICE_NAME = "name";
	/** val attribute */
	public static final String DEVICE_VAL = "value";
	/** interface of <const>DEVICES_ROOT</const> file. */
	public static final String DEVICE_INTERFACE = "interface";
	/** gln value attribute */
	public static final String DEVICE_GLN = "glnValue";
	/** node kind for node of local mux */
	public static final String LOCAL_MUX_NODE = "localmux";
	/** interface of local mux node */
	public static final String NUM_LML = "num_lml";	
	/** interface of local mux node */
	public static final String NUM_DEV = "num_dev_lml";
	/** interface of local mux node */
	public static final String NUM_LOCAL_BLOCK = "num_local_block";
	
	/** <instance> node kind */
	public static final String INSTANCE_NODE = "instance";
	/** <subkt> node kind */
	public static final String SUBCKT_NODE = "subckt";
	/** inner attribute value in <const>SUBCKT_NODE</const> */
	public static final String BIT_PER_BLOCK = "bit_per_blk";
	/** inner attribute attribute in <const>SUBCKT_NODE</const> */
	public static final String WL_PER_BLOCK = "wl_per_blk";
	public static final String REM_EMPTY_SUB = "remove_empty_subckt";
	
	/** <rule_specification> node kind */
	public static final String RULE_SPEC = "rule_specification";
	public static final String SINGLE = "single";
	public static final String PAIR = "pair";
	public static final String CHAIN = "chain";
	public static final String DUMMY_WORD = "dummy_word";
	/** interface of <rule_specification> node. It indicates <single_case>. */
	public static final String SINGLE_CASE = "single_case";
	/** interface of <rule_specification> node. It indicates <pair_case>. */
	public static final String PAIR_CASE = "pair_case";
	/** interface of <rule_specification> node. It indicates <chain_case>. */
	public static final String CHAIN_CASE = "chain_case";
	/** interface of <instance> node. It indicate instantiated name of <rule_specification>'s <const>SINGLE</const> */
	public static final String SINGLE_BE_INST = "single_instantiated";
	/** interface of <instance> node. It indicate instantiated name of <rule_specification>'s <const>PAIR</const> */
	public static final String PAIR_BE_INST = "pair_instantiated";
	/** interface of <instance> node. It indicate instantiated name of <rule_specification>'s <const>CHAIN</const> */
	public static final String CHAIN_BE_INST = "chain_instantiated";
	
	public static final String BIT = "bit";
	public static final String PAIR_BIT = "pair_bit";
	public static final String PREV_CHAIN_BIT = "prev_chain_bit";
	public static final String NEXT_CHAIN_BIT = "next_chain_bit";
	public static final String PIN = "pin";
	public static final String PIN_EXP = "pin_ex";
	public static final String INST_DEV_KIND = "device";

	/**
	 * Terminal keys for bulk, drain, gate and source, the same order in which
	 * getInstPinsInBlockElem emits pins.
	 */
	public static final String BULK = "b";
	public static final String DRAIN = "d";
	public static final String GATE = "g";
	public static final String SOURCE = "s";
	public static final String PIN_NAME = "name";
	public static final String PIN_CONNECTED = "connected";
		
	/** interface of <instance> node. It indicate invisibility of this device */
	public static final String DEVICE_INVISIBILITY = "invisibility";
	
	
	protected RomNetlists(){
	}
	
	/**
	 * Maps a rule's bit-type text to a bit: empty gives null, the programmed keyword gives
	 * bitProg, and any other text gives its complement; bitType must not be null.
	 */
	public static Bit getBitValue(String bitType, Bit bitProg){
		if( bitType.equals("") ) return null;
		if( bitType.equals(RomNetlists.SET_BIT_PROGRAMMED) )
			return bitProg;
		else{
			return bitProg.not();
		}
	}

	/**
	 * Collects an "_i" suffix for each position of bin whose bit equals bitProg: if positions 1
	 * and 3 of a four-character string match, the result is "_1_3"; no match gives "".
	 */
	public static String getProgrammedBitString(String bin, Bit bitProg){
		String progBit = "";
		for (int i = 0; i < bin.length(); i++){
			if( Bit.valueOf(bin.charAt(i)) == bitProg )
				progBit = progBit + "_" + i;
		}
		return progBit;
	}

	/**
	 * ORs words fromIndex inclusive to toIndex exclusive into a fresh Word sized from
	 * psb.getBit(); an empty range returns that fresh Word.
	 */
	public static Word orListOfWord(RomCode psb, int fromIndex, int toIndex){
		Word result = new Word(psb.getBit());
		for (int i = fromIndex; i < toIndex; i++){
			result.or(psb.get(i));
		}
		return result;
	}

	/**
	 * Names a block from its content: for each of its word lines from wlindex, it takes the
	 * block's bit slice and appends its decimal value, then the positions matching bitProg. With 2
	 * bits and 2 word lines, slices "10" and "01", and bitProg the bit that '1' maps to, dec is
	 * "_2_1" and progBit "_0_1", giving prefix + "__2_1_0_1".
	 */
	public static String getSubCktName(RomCode psb, int wlindex, int blkindex, BlockInfo blockInfo, 
			Bit bitProg, String prefix){
		String dec = "", progBit = "";
		// Block blkindex spans columns from blkindex*bitPerBlk up to, not including, the next
		// block's start; with 4 bits per block, block 2 covers 8..11.
		int fromIndex = blkindex * blockInfo.getBitPerBlk();
		int toIndex = (blkindex + 1) * blockInfo.getBitPerBlk();
		for(int k = wlindex; k < wlindex + blockInfo.getWlPerBlk(); k++){
			String bin = psb.get(k).toString(fromIndex, toIndex);
			// Parsed as base 2, so a slice wider than 31 bits makes Integer.valueOf throw
			// NumberFormatException.
			dec = dec + "_" + Integer.valueOf(bin, 2);
			progBit = progBit + getProgrammedBitString(bin, bitProg);
		}
		return prefix + "_" + dec + progBit;
	}

	/**
	 * Gives the values of the slices just above and below the block, using dummy at the top or
	 * bottom edge, smaller first so mirrored neighbours give the same suffix; wlindex 0, dummy 7
	 * and a value of 3 below give "_3_7".
	 */
	public static String getExtSubCktName(RomCode psb, int wlindex, int blkindex, BlockInfo blockInfo, 
			int dummy){
		int fromIndex = blkindex * blockInfo.getBitPerBlk();
		int toIndex = (blkindex + 1) * blockInfo.getBitPerBlk();
		int num1, num2;
		if(wlindex == 0)
			num1 = dummy;
		else{
			String binStr = psb.get(wlindex - 1).toString(fromIndex, toIndex);
			num1 = Integer.valueOf(binStr, 2);
		}
		if(wlindex + blockInfo.getWlPerBlk() == psb.getWord())
			num2 = dummy;
		else{
			String binStr = psb.get(wlindex + blockInfo.getWlPerBlk()).toString(fromIndex, toIndex);
			num2 = Integer.valueOf(binStr, 2);
		}
		if(num1 < num2)
			return "_" + num1 + "_" + num2;
		else
			return "_" + num2 + "_" + num1;
	}

	/**
	 * Returns the first device named devName, or null; callers use the result unchecked, so every
	 * device a rule names must be listed.
	 */
	public static DeviceInfo chooseDevInfo(List<DeviceInfo> devices, String devName) {
		for(int i = 0; i < devices.size(); i++){ 
			if( devices.get(i).getName().equals(devName)){
				return devices.get(i);
			}
		}
		return null;
	}

	public static PinInst choosePinInst(List<PinInst> pinInstList, String givenName) {
		for(PinInst pinInst : pinInstList){
			if( pinInst.getName().equals(givenName) )
				return pinInst;
		}
		return null;
	}

	/**
	 * Builds the core's ports in this order: numGBL source-named ports, then, with lblBool,
	 * bit*mux drain-named ports, then mux gate ports, the bulk, and one portGate port per row. For
	 * example, bit 8, mux 4 and numLML 2 give 16 source ports and 32 drain ports.
	 */
	public static List<String> makeCorePorts(LocalMux lm, String portGate, int word, int bit, 
			int mux, boolean lblBool) throws IOException{
		int numLBL = bit * mux;
		int numGBL = numLBL / lm.getNumLML();
		List<String> ports = new ArrayList<String>();
		for(int i = 0; i < numGBL; i++)
			ports.add(lm.devInst.getSource() + i);
		if(lblBool)
			for(int i = 0; i < bit * mux; i++)
				ports.add(lm.devInst.getDrain() + i);
		// Rows per local-mux block, rounded up: word 64 and mux 4 give 16 rows, and with 5 per
		// block that is 4 blocks. mux, numLML and numLocalBlk must be non-zero.
		int numLMBlock = word / mux / lm.getNumLocalBlk();
		if( (word / mux % lm.getNumLocalBlk()) != 0 )
			numLMBlock ++;

		for(int i = 0; i < numLMBlock * lm.getNumLML(); i++)
			ports.add(lm.devInst.getGate() + i);
		ports.add(lm.devInst.getBulk());
		for(int i = 0; i < word / mux; i++)
			ports.add(portGate + i);
		
		return ports;
	}

	/**
	 * Returns a device's pins as bulk, drain, gate, source. The gate gets the word-line index only
	 * when a block spans several lines: "wl" with wlBlk 2 and wlIndex 1 becomes "wl1".
	 */
	static List<String> getInstPinsInBlockElem(String order, SingleCase ruleCase, 
			int wlBlk, int bitIndex, int wlIndex) {
		List<String> pinlist;
		String drn = ruleCase.devInst.getDrain();
		String src = ruleCase.devInst.getSource();
		String gate = ruleCase.devInst.getGate();
		if (wlBlk > 1)
			gate += wlIndex;
		pinlist = new ArrayList<String>();
		pinlist.add(ruleCase.devInst.getBulk());
		pinlist.add(drn);
		pinlist.add(gate);
		pinlist.add(src);
		return pinlist;
	}

	public static List<String> createIntPinList(List<SingleCase> caseList, List<DeviceInfo> devices, 
			List<String> pinList, int u, int v){
		DeviceInfo device;
		List<String> inspins = new ArrayList<String>();
		List<String> intPinList = new ArrayList<String>();
		int count = 0;
		for(SingleCase ruleCase : caseList){
			device = chooseDevInfo(devices, ruleCase.devInst.getDevice());
			if( ruleCase instanceof PairCase ||
					ruleCase instanceof ChainCase ||
					ruleCase instanceof SingleCase){
				if(ruleCase.getPin().equals("") == false){
					inspins = getInstPinsInBlockElem(device.getOrderNet(), ruleCase, v, count%u, count/u);
				}
			} else {
				inspins = getInstPinsInBlockElem(device.getOrderNet(), ruleCase, v, count%u, count/u);
			}

			count++;
			for(String string : inspins) {
				if( pinList.contains(string) == false &&
						(intPinList.contains(string) == false) )
						intPinList.add(string);
			}												
		}
		return intPinList;
	}

	/**
	 * Copies the base SPICE file, replacing the subckt whose line mentions coreCellname, ignoring
	 * case, with the whole ROM SPICE file. In that file's "_core" lines, the second token becomes
	 * coreCellname: ".subckt rom_core a b" turns into ".subckt CELL a b".
	 */
	public static void mergeSpiceRomCode(String rombaseSpiceFile, String coreCellname,
			String romSpiceFile, String outputSpiceFile) throws IOException {
		BufferedReader mcSpiceBf = new BufferedReader(new FileReader(rombaseSpiceFile));	
		BufferedReader romSpiceBf = new BufferedReader(new FileReader(romSpiceFile));
		Writer addSpiceBf = FileUtils.newFileWriter(outputSpiceFile);
		
		String line, romLine;
		while ((line = mcSpiceBf.readLine()) != null){
			if( line.toLowerCase().contains( coreCellname.toLowerCase() ) && line.toLowerCase().contains(".subckt")){
				// Drops the old definition through its .ends line; it must be closed, since a null
				// from readLine at end of file would throw here.
				while( (line = mcSpiceBf.readLine()) .toLowerCase().contains(".ends") == false)
					;
				// The ROM reader is exhausted here, so a later matching line would insert nothing.
				while((romLine = romSpiceBf.readLine()) != null ){
					if(romLine.toLowerCase().contains("_core") ){
						String[] tmp;
						tmp = romLine.split(" ");
						addSpiceBf.write(tmp[0] + " " + coreCellname);
						for(int i = 2; i < tmp.length; i++){
							addSpiceBf.write(" " + tmp[i]);
						}
						addSpiceBf.write("\n");
					} else {
						addSpiceBf.write(romLine + "\n");						
					}
				}
			}else{
				addSpiceBf.write(line + "\n");
			}
		}
		addSpiceBf.write("\n");
		mcSpiceBf.close();
		romSpiceBf.close();
		addSpiceBf.close();
	}

	/**
	 * Gate-level counterpart of mergeSpiceRomCode, matching case-sensitively on "module" through
	 * "endmodule"; a "_core" line holding endmodule becomes "endmodule //" plus the cell name.
	 */
	public static void mergeGLNRomCode(String rombaseGateLevelFile, String coreCellname,
			String romGLNFile, String outputGLNFile) throws IOException {
		BufferedReader mcGLNBf = new BufferedReader(new FileReader(rombaseGateLevelFile));	
		BufferedReader romGLNBf = new BufferedReader(new FileReader(romGLNFile));
		Writer addGLNBf = FileUtils.newFileWriter(outputGLNFile);
		
		String line, romLine;
		while( (line = mcGLNBf.readLine()) != null){
			if( line.contains( coreCellname ) && line.contains("module")){
				while( (line = mcGLNBf.readLine()).contains("endmodule") == false)
					;
				while((romLine = romGLNBf.readLine()) != null ){
					if(romLine.contains("_core") ){
						String[] tmp;
						tmp = romLine.split(" ");
						if(romLine.contains("endmodule") == false)
						{
							addGLNBf.write(tmp[0] + " " + coreCellname);
							for(int i = 2; i < tmp.length; i++){
								addGLNBf.write(" " + tmp[i]);
							}
						} else {
							addGLNBf.write("endmodule //" + coreCellname + "\n");
						}
						addGLNBf.write("\n");
					} else {
						addGLNBf.write(romLine + "\n");						
					}
				}
			}else{
				addGLNBf.write(line + "\n");
			}
		}
		addGLNBf.write("\n");
		mcGLNBf.close();
		romGLNBf.close();
		addGLNBf.close();
	}

	/**
	 * Skips devices marked invisible, so nothing is written at that position.
	 */
	public static void writeBodyElemBlockItem(NetlistWriter writer,
			DeviceInfo device, SingleCase ruleCase, byte wlBlk, int bitIndex, int wlIndex) throws IOException {
		if( device.isInvisibility() == false){
			writer.writeBodyElemBlockItem(device, ruleCase, wlBlk, bitIndex, wlIndex);
		}
	}
}
