package com.lansabex.tools.mc.rom3.netlist;

import java.io.IOException;
import java.util.List;

/**
 * LMB 형상을 결정하는 정보를 가짐.
 *
 */
public class LocalMux {
    /**
     * numLML and numDev are bytes, so neither can exceed 127. getNumLML widens numLML to int for
     * index arithmetic.
     */
    private byte numLML;       //LML 갯수
    private byte numDev;       //Device 갯수 
    private int  numLocalBlk; //Local Block에 속한 LMB 갯수
    protected DeviceInstance devInst;       //Device Instance

    static final char WHITE_SPACE = ' ';
    
    /**
     * Constructor
     * @param devIns device instance
     * @param numLML numebr of Local Mux Line in LMB
     * @param numDev number of Device
     * @param numLocalBlk number of word block in LMB
     */
    public LocalMux(DeviceInstance devIns, byte numLML, byte numDev, int numLocalBlk ){

        this.numLML= numLML;
        this.numDev = numDev;
        this.numLocalBlk = numLocalBlk;
        devInst = devIns;
    }

    /**
     * copy contructor
     * @param lm LocalMux instance
     */
    public LocalMux(LocalMux lm) {
        // This copies the counts, but devInst is the same object, shared with the source.
        this.numLML = lm.numLML;
        this.numDev = lm.numDev;
        this.numLocalBlk = lm.numLocalBlk;
        this.devInst= lm.devInst;
    }    
    
    /**
     * get number of LML
     * @return number of LML
     */
    public int getNumLML() {
        return numLML;
    }


    /**
     * number of Device
     * @return number of Device
     */
    public byte getNumDev() {
        return numDev;
    }
    
    /**
     * number of word block in LMB
     * @return number of worldblock
     */
    public int getNumLocalBlk() {
        return numLocalBlk;
    }
    

    /**
     * Device Instance
     * @return device instance
     */
    public DeviceInstance getDevInst() {
        return devInst;
    }

    /**
     * Generate a sub-circuit of Local MUX.
     * @param writers All NetlistWriter instance
     * @param lmName local MUX name
     * @param word number of word leaf cell
     * @param bit number of bit leaf cell
     * @param mux multiplex
     * @param lmDev local MUX instance
     * @throws IOException
     */
    protected void makeSubCkt(List<NetlistWriter> writers, String lmName, int word, int bit, int mux, DeviceInfo lmDev) throws IOException {
		// Each writer gets a complete module (beginning, ports, body, ending) before the next
		// writer starts. Each writer receives its own LocalMux copy.
		for (NetlistWriter writer : writers) {
	        writer.writeLMBeginning(lmName);
	        LocalMux lm = new LocalMux(this); 
	        writer.writeLMPorts(lm, bit,mux);
	        writer.writeLMBody(lm, word, bit, mux, lmDev);
	        writer.writeLMEnding(lmName);
	    }
    }
    
    /**
     * Instantiating the Local MUX.
     * @param writers All NetlistWriter instance
     * @param lmName local MUX name
     * @param word number of word leaf cell
     * @param bit number of bit leaf cell
     * @param mux multiplex
     * @throws IOException
     */
    protected void instSubCkt(List<NetlistWriter> writers, String lmName, int word, int bit, int mux) throws IOException {
		for (NetlistWriter writer : writers) {
	    	 // Each writer receives its own copy, but all copies share one devInst.
	    	 writer.makeLMinstance(new LocalMux(this), lmName, word, bit, mux);
		}
    }
}
