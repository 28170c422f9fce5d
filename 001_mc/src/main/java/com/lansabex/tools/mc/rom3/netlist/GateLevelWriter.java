package com.lansabex.tools.mc.rom3.netlist;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * ROM gate level netlist 생성.
 *
 */
public class GateLevelWriter extends NetlistWriter {
	
	/**
	 * Splits a net name into a base and a trailing number so nets sort numerically. For example,
	 * "bl10" becomes base "bl" with index 10 and sorts after "bl2".
	 */
	private static class NetEntry implements Comparable<GateLevelWriter.NetEntry> {
		String name;
		Integer index = 0;
		
		public NetEntry(String fullName, String left, String right) {
			if (left.length() > 0)
				left = "\\" + left;
			if (right.length() > 0)
				right = "\\" + right;
			// left and right are each escaped with one backslash, so each must be a single
			// character or empty. With both empty the pattern is "^(.*\D)(\d+)$". The base must
			// end in a non-digit, so the whole trailing run of digits becomes the index. A name
			// made only of digits does not match, and a run of digits too long for an int makes
			// parseInt throw.
			Pattern p = Pattern.compile("^(.*\\D)" + left + "(\\d+)" + right + "$");
			Matcher m = p.matcher(fullName);
			if (m.matches()) {
				name = m.group(1);
				index = Integer.parseInt(m.group(2));
			} else {
				name = fullName;
				// Integer.MIN_VALUE marks a name with no index. toString then prints only the
				// name.
				index = Integer.MIN_VALUE;
			}
		}
		public NetEntry(String name, Integer index) {
			this.name = name;
			this.index = index;
		}
		
		@Override
		public int compareTo(NetEntry o) {
			// Compares by base first and then by numeric index, so "bl2" comes before "bl10",
			// unlike plain string order.
			int c1 = name.compareTo(o.name);
			if (c1 == 0)
				return index.compareTo(o.index);
			else
				return c1;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof NetEntry) {
				NetEntry entry = (NetEntry) obj;
				if (name.equals(entry.name) && index.equals(entry.index))
					return true;
				else
					return false;
			} else
				return super.equals(obj);
		}
		@Override
		public String toString() {
			// Only unmatched names have a negative index, because parsed digits are never
			// negative. Leading zeros are not kept: "bl007" prints as "bl7".
			if (index<0)
				return name;
			else
				return name+index;
		}
	}
	private static Logger logger =  Logger.getLogger(GateLevelWriter.class);
    /**
     * Constructor
     * @param out Filewriter
     */

    public GateLevelWriter(Writer out){ 
        super(out);
    }
    /**
     * Write beginning information of LMB block item for gate-level netlist.
     * @param lmName local MUX name
     * @throws IOException
     */
    void writeLMBeginning (String lmName) throws IOException{
    	logger.info("Generating ROM gate level netlist ...");
        write("module "+ lmName+ " " );
    }
    /**
     * Write port information of LMB block item for gate-level netlist.
     * @param lm Local MUX information (LocalMux instance) 
     * @param bit number of bit leaf cell
     * @param mux multiplex
     * @throws IOException
     */
    void writeLMPorts (LocalMux lm, int bit, int mux) throws IOException{
    	String listPorts;
    	// The module port list is always built for local MUX block 0, so gate and drain numbering
    	// starts at 0.
    	listPorts = makeLMPorts(lm, bit, mux, 0);
    	// The same list is used for the header and for the input declaration, so every port is
    	// declared as an input.
    	write("("+listPorts+");\n\n");
    	write(" input "+listPorts+";\n\n"+
                " supply0 gnd"+";\n\n");
     }
    /**
     * Write body information of LMB block item for gate-level netlist.
     * @param lm Local MUX information (LocalMux instance) 
     * @param word number of word leaf cell
     * @param bit number of bit leaf cell
     * @param mux multiplex
     * @param lmDev local MUX instance
     * @throws IOException
     */
    void writeLMBody (LocalMux lm, int word, int bit, int mux, DeviceInfo lmDev) throws IOException{
	    // Writes one group of numDev devices per local bit line, with instances named
	    // xn_i<device>_<line>.
	    int numLBL = bit*mux;
	    for(int i=0; i<numLBL; i++) {
	    	for(int j=0; j<lm.getNumDev(); j++ ) {
	    		write(lmDev.getGlnValue()+" "+"xn_i"+j+"_"+i + " "+
	    				addLMpins(lm, lmDev.getOrderNet(), i)+"\n");	    		
	    	}
	    }
    }
   /**
    * make port list of LMB. 
    * @param lm LocalMux instance
    * @param bit number of bit leaf cell
    * @param mux multiplex
    * @param lmIndex local MUX index
    * @return port list
    * @throws IOException
    */
    private String makeLMPorts(LocalMux lm, int bit, int mux, int lmIndex) throws IOException{
    	// A line break is written before pins 0, 8, 16, and so on of each list.
    	int numPin=8;
    	int numLBL = bit*mux;
    	// Integer division. For example, bit 4 and mux 8 give 32 local lines; with 4 LML that
    	// makes 8 global lines. Any remainder is dropped.
    	int numGBL = numLBL/lm.getNumLML();
    	    	    	
    	String ports = lm.devInst.getBulk();
    	for(int i=0; i<lm.getNumLML(); i++) {
    		// Gate nets are offset by numLML*lmIndex. With lmIndex 0 they run from 0 to numLML-1.
    		ports += ", " + lm.devInst.getGate() + (lm.getNumLML()*lmIndex+i);
    	}    	
		for(int i=0; i<numGBL; i++) {
			ports += ", ";
			if (i % numPin == 0) ports += "\n ";
			ports += lm.devInst.getSource()+i;
		}
		for(int i=0; i<numLBL; i++) {
			ports += ", ";
			if (i % numPin == 0) ports += "\n ";
			ports += lm.devInst.getDrain()+(numLBL*lmIndex+i);
		}
		for(int i=0; i<lm.devInst.exPorts.size(); i++) {			
			// contains checks the whole list text. An extra port whose name appears anywhere in
			// it, even inside a longer name, is not added.
			if(!ports.contains(lm.devInst.exPorts.get(i))) {		
				ports += ", " + lm.devInst.exPorts.get(i);
			}
		}    	    	
    	return ports;
    }
    /**
     * make instance port list of LMB 
     * @param lm LocalMux instance
     * @param bit number of bit leaf cell
     * @param mux multiplex
     * @param lmIndex lmIndex local MUX index
     * @return instance port list
     * @throws IOException
     */
    private String makeInstPorts(LocalMux lm, int bit, int mux, int lmIndex) throws IOException{
    	int numPin=8;
    	int numLBL = bit*mux;
    	int numGBL = numLBL/lm.getNumLML();

		// Formal pin names use the local index, while the connected nets are offset by lmIndex.
		// Source nets carry no offset, so every block connects to the same global lines. For
		// example, with lmIndex 2 and 4 LML, pin g0 connects to g8.
		String ports = "(." + lm.devInst.getBulk()+"("+lm.devInst.getBulk()+")";
		for(int i=0; i<lm.getNumLML(); i++) {
			ports += ", ." + lm.devInst.getGate()+i +
     		"("+lm.devInst.getGate() + (lm.getNumLML()*lmIndex+i) + ")";
	     }
		for(int i=0; i<numGBL; i++) {
			ports += ", ";
			if (i % numPin == 0) ports += "\n  ";
			ports += "." + lm.devInst.getSource()+i+"("+lm.devInst.getSource()+i+")"  ;
		}
		for(int i=0; i<numLBL; i++) {
			ports += ", ";
			if (i % numPin == 0) ports += "\n  ";
			ports += "." + lm.devInst.getDrain()+i+"("+lm.devInst.getDrain()+
			(numLBL*lmIndex+i)+")";
		}
		// The loop is bounded by exDevInsPorts but also reads exPorts at the same index. The two
		// lists must line up, and exPorts must be at least as long.
		for(int i=0; i<lm.devInst.exDevInsPorts.size(); i++) {			
			ports += ", ." + lm.devInst.exPorts.get(i)+"("+lm.devInst.exDevInsPorts.get(i)+")" ;
		}
     		ports += ")";   
     		 	     	
		return ports;
    }

    /**
     * add lm instance
     * @param lm instance
     * @param order device insite info
     * @param lbIdx index of instance item.
     */
    private String addLMpins(LocalMux lm, String order, int lbIdx) {
        String result;
        int drnIdx, srcIdx;
        // When the drain is named "gbl" (any case), the drain takes the global index and the
        // source takes the local one. Otherwise it is the reverse. For example, with 4 LML and
        // lbIdx 9, the global index is 2 and the gate index is 1.
        if(lm.devInst.getDrain().toLowerCase().equals("gbl")) {
        	drnIdx = lbIdx/lm.getNumLML();
        	srcIdx = lbIdx;
        } else {
        	drnIdx = lbIdx;
        	srcIdx = lbIdx/lm.getNumLML();
        }

        result = "(.gnd("+lm.devInst.getBulk()+
				"), .d("+lm.devInst.getDrain()+drnIdx	+
				"), .g("+lm.devInst.getGate()+lbIdx%lm.getNumLML() +				
				"), .s("+lm.devInst.getSource()+srcIdx+")";
	    for(int i=0; i<lm.devInst.exPorts.size(); i++) 
	    	result += ", ." + lm.devInst.exPorts.get(i)+"("+lm.devInst.exPorts.get(i)+")" ;
    	result += ");";
        return result;
    }
        
    /**
     * Write ending information of LMB block item for gate-level netlist.
     * @param lmName local MUX name
     * @throws IOException
     */
    void writeLMEnding(String lmName) throws IOException {
		write("endmodule //"+lmName+"\n\n");
    }

    /**
     * Block Item에 instance되는 device의 pin 연결 정보 생성
     * @param order device insite info
     * @param ruleCase case
     * @param wlBlk index of Block.
     * @param bitIndex index of bit.
     * @param wlIndex index of Word line.
     */
    
        
    private String addInstPins(String order, SingleCase ruleCase, byte wlBlk,
			int bitIndex, int wlIndex) {

    	// Expects at least four entries, ordered bulk, drain, gate, source.
    	List<String> instpins = RomNetlists.getInstPinsInBlockElem(order, ruleCase, wlBlk, bitIndex, wlIndex);
        
    	String result =  "(.gnd("+instpins.get(0)+"), .d("+instpins.get(1)+
		"), .g("+instpins.get(2) +	"), .s("+instpins.get(3)+")";  			   
    	
        for(int i=0; i<ruleCase.devInst.exPorts.size(); i++) 
    	result += ", ." + ruleCase.devInst.exPorts.get(i)+"("+ruleCase.devInst.exPorts.get(i)+")" ;
    	
        result += ");\n";
        return result;
    }        

    
    /**
     * Block 종료부분
     * @param blkName Block name
     * @throws IOException
     */
    void writeEndingBlockItem(String blkName) throws IOException {

		write("endmodule //"+blkName+"\n\n");
    }
    
    /**
     * core 시작부분
     * @param lm LocalMux instance
     * @param ports list of global pin
     * @param coreName core name
     * @param word word
     * @param bit bit 
     * @param mux MUX
     * @return list of port
     * @throws IOException
     */
    List<String> writeCoreBeginning (LocalMux lm, List<String> ports, String coreName, int word, int bit, int mux) throws IOException{
    	
    	// ports must not be empty, because the first entry is written without a leading comma.
    	write("module "+coreName +" (" + ports.get(0));
    	int numPin=8;
    	for(int i=1; i < ports.size(); i++) {
    		write(",");
    		if (i % numPin == 0) write("\n ");
    		write(" "+ ports.get(i));
    	}
    	write(");\n");
    	return ports;
    }
    
    /**
     * core 안에 LocalMux instance 생성
     * @param lm LocalMux instance
     * @param lmName LocalMux name
     * @param word word
     * @param bit bit 
     * @param mux MUX
     * @throws IOException
     */
    
    void makeLMinstance(LocalMux lm, String lmName, int word, int bit, int mux) throws IOException{
    	
    	// Ceiling division of word/mux by numLocalBlk. For example, word 1024 and mux 8 give 128;
    	// with 48 per block that is 2 full blocks plus 1 partial, so 3.
    	int numLMBlock = ((word/mux)/lm.getNumLocalBlk());    	
    	if ((word/mux)%lm.getNumLocalBlk()!=0) numLMBlock++;

    	for(int i = 0; i<numLMBlock; i++) {
    		write(" "+lmName+" x"+lmName+ "_i"+i +" "+ makeInstPorts(lm, bit, mux, i) + ";\n");
    	}
    }
    /**
     * Write ending information of core .
     * @param coreName core name 
     * @param word word
     * @param bit bit 
     * @param mux MUX    
     * @throws IOException
     */
    void writeCoreEnding(String coreName, int word, int bit, int mux) throws IOException {
		write("endmodule //"+coreName +"\n");

    }

    /**
     * 사용될 wire 및 global pin 선언
     * @param blkItems Block Items
     * @param corePorts list of core pin
     * @param lm LocalMux instance
     * @param word word
     * @param bit bit 
     * @param mux MUX 
     * @throws IOException
     */
    
    void declareNet (BlockItem[][] blkItems,  List<String> corePorts, LocalMux lm, int word, int bit, int mux) throws IOException {
    	int numpin = 8;
    	write(" input  "+corePorts.get(0));
    	for(int i=1; i < corePorts.size(); i++) {
    		write(",");
    		if (i % numpin == 0) write("\n ");
    		write(" "+ corePorts.get(i));
    	}
    	write(";\n\n");
    	Set<String> coreSet = new HashSet<String>(corePorts);    	
    	Set<String> wire = new HashSet<String>();
    	// Must match the block count in makeLMinstance so that every drain net of every instance
    	// is declared.
    	int insLMnum =  (word/mux)/lm.getNumLocalBlk();    	
    	if ((word/mux)%lm.getNumLocalBlk()!=0) insLMnum++;
    	// Drain nets are numbered across all instances. For example, 3 blocks of 32 local lines
    	// give nets 0 to 95.
    	for(int i=0; i < insLMnum*(bit*mux); i++) {
    		String pinname = lm.devInst.getDrain() + i;
    		if(!coreSet.contains(pinname))
    			wire.add(pinname);
    	}    	
    	for(int i=0; i < blkItems.length; i++) {
    		// Assumes a rectangular array, since every row is read up to the length of row 0.
    		for(int j=0; j < blkItems[0].length; j++) {
    			// Items with a null name are skipped here, just as they are not instantiated.
    			if(blkItems[i][j].getName() != null) {
    				for(String pin : blkItems[i][j].getInstPinList()) {
    					// Core ports are already declared as inputs, so they are not repeated as
    					// wires.
    					if (!coreSet.contains(pin))
    						wire.add(pin);
    				}
    			}
    		}
    	}
    	// The wire statement is left out when no nets remain. Sorting makes the order independent
    	// of HashSet iteration.
    	if (wire.size()>0){
        	String[] wireArr = wire.toArray(new String[0]);
    		List<NetEntry> list = new ArrayList<NetEntry>();
    		for(int i=0; i < wire.size(); i++) {
    			list.add(new NetEntry(wireArr[i], "", ""));
    		}
    		Collections.sort(list);

    		write(" wire "+list.get(0).toString());

        	for(int i=1; i < list.size(); i++) {
        		write(",");
        		if (i % numpin == 0) write("\n ");
        		write(" "+ list.get(i).toString());
        	}
        	write(";\n\n");        		
    	}
    	
    	write(" supply0"+" "+ "gnd"+";\n\n");

     }    
    
    /**
     * Device 연결정보 in each Block Item
     * @param device device information
     * @param ruleCase case item
     * @param wlBlk index of Block item
     * @param bitIndex index of bit item
     * @param wlIndex index of WL item
     * @throws IOException
     */           
    void writeBodyElemBlockItem(DeviceInfo device, SingleCase ruleCase, byte wlBlk, int bitIndex, int wlIndex) throws IOException { 
		write(device.getGlnValue()+" "+"xn_i"+wlIndex+"_"+bitIndex + " "+
		addInstPins(device.getOrderNet(), ruleCase, wlBlk, bitIndex, wlIndex));
	}
    /**
     * Head definition of Block Item
     * @param blkItem Block Item
     * @throws IOException
     */
    void writeHeadBlockItem (BlockItem blkItem) throws IOException {

    	write ("module "+ blkItem.getName()+ " (");
    	for(int i=0; i < blkItem.getPinList().size(); i++) {
    		write (blkItem.getPinList().get(i).toString());
    		if (i < blkItem.getPinList().size()-1) write(", ");
    	}
    	write(");\n");
    	// The pin list must not be empty.
    	write(" input "+ blkItem.getPinList().get(0));
    	for(int i=1; i < blkItem.getPinList().size(); i++) {
    		write(", "+ blkItem.getPinList().get(i));
    	}
    	// The semicolon that ends the input list is written here, or on the next write when there
    	// are no internal pins.
    	if(blkItem.getIntPinList().size() > 0) {
    		write(";\n wire "+ blkItem.getIntPinList().get(0));
    		for(int i=1; i < blkItem.getIntPinList().size(); i++) 
    			write(", "+ blkItem.getIntPinList().get(i));    		
    	}

    	write(";\n supply0 gnd;\n");
    }
    
    /**
     * Instance of Block Item by clsb index
     * @param blkItem Block Item
     * @param clusterIdx index of CSLB item
     * @param blkIdx index of ROM Block Item
     * @throws IOException
     */
    void writeInstBlockItem(BlockItem blkItem, int clusterIdx, int blkIdx) throws IOException {

		// After the first pins, a line break follows pins 5, 9, 13, and so on, but never the last
		// pin.
		int numpin=4;
		if(blkItem.getName() != null) {
	    	write(" "+blkItem.getName()+ " xn_" + clusterIdx +"_"+blkIdx + " (");	    		
	    	for(int i=0; i < blkItem.getPinList().size(); i++) {
	    		// The instance pin list is matched to the pin list by position and must be at
	    		// least as long.
	    		write("."+blkItem.getPinList().get(i)+"("+
	    				blkItem.getInstPinList().get(i)+ ")");
	    		if (i < blkItem.getPinList().size()-1) write(", ");
	    		if ( i > 1 && (i < blkItem.getPinList().size()-1) && ((i-1) % numpin == 0)) {
	    			write("\n  ");
	    		}
	    	}
	    	write(");\n");
	    }
    }
    /**
     * Header information
     * @throws IOException
     */
    void writeHeaderFile (String version) throws IOException {
        write("// Rom program version: "+version+"\n");
        write("// Output of gate-level netlist generation\n");
        // The creation time makes the output differ on every run.
        write("// Created: "+java.util.Calendar.getInstance().getTime().toString()+"\n");
    }
}
