package com.lansabex.tools.mc.rom3.netlist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Abstract class which defines a writing interface to a netlist file.
 */
public abstract class NetlistWriter extends BufferedWriter {	
    /**
     * Output passes through the BufferedWriter buffer and reaches the underlying writer only on
     * flush, close, or a full buffer. Every netlist format is a subclass of this class. All of its
     * abstract methods are package-private, so only classes in this package can drive them.
     */
    public NetlistWriter(Writer out) {
		super(out);
	}
    
    /**
     * Write beginning information of LMB block item .
     * @param lmName local MUX name
     * @throws IOException
     */
    abstract void writeLMBeginning(String lmName) throws IOException;
    
    /**
     * Write header file.
     * @param version ROM program version
     * @throws IOException
     */
    abstract void writeHeaderFile(String version) throws IOException;

    /**
     * Write port information of LMB block item.
     * @param lm LocalMux instance
     * @param bit number of bit
     * @param mux number of mux selection line
     * @throws IOException 
     */
    abstract void writeLMPorts(LocalMux lm, int bit, int mux) throws IOException;
    
    /**
     * Write body information of LMB block item.
     * @param lm LocalMux instance
     * @param word number of word
     * @param bit number of bit
     * @param mux number of mux
     * @param lmDev LocalMux Device instance
     * @throws IOException 
     */
    abstract void writeLMBody(LocalMux lm, int word, int bit, int mux, DeviceInfo lmDev) throws IOException;
    
    /**
     * Write ending information of LMB block item.
     * @param lmName local MUX name
     * @throws IOException 
     */
    abstract void writeLMEnding(String lmName) throws IOException;

    /**
     * Write beginning information of ROM Block item.
     * @param lm LocalMux instance
     * @param ports port information in CoreTop
     * @param coreName core name
     * @param word number of word
     * @param bit number of bit
     * @param mux number of mux
     * @throws IOException 
     */
    abstract List<String> writeCoreBeginning (LocalMux lm, List<String> ports, String coreName, int word, int bit, int mux) throws IOException;
    
    /**
     * Write Ending information of ROM Block item.
     * @param coreName core name
     * @param word number of word
     * @param bit number of bit
     * @param mux number of mux
     * @throws IOException 
     */
    abstract void writeCoreEnding(String coreName, int word, int bit, int mux) throws IOException;

    /**
    * LocalMux instance 
    * @param lm LocalMux instance
    * @param lmName LMB name
    * @param word number of word
    * @param bit number of bit
    * @param mux number of mux
    * @throws IOException
    */
    abstract void makeLMinstance(LocalMux lm, String lmName, int word, int bit, int mux) throws IOException;
    
    /**
     * Define nets.
     * @param blkItems block item instances
     * @param corePorts global pins in CoreTop
     * @param lm LocalMux instance
     * @param word number of word
     * @param bit number of bit
     * @param mux number of mux
     * @throws IOException 
     */
    abstract void declareNet(BlockItem[][] blkItems, List<String> corePorts, LocalMux lm, int word, int bit, int mux) throws IOException;    
    /**
     * Head definition of Block Item
     * @param blkItem Block Item
     * @throws IOException
     */
    abstract void writeHeadBlockItem(BlockItem blkItem) throws IOException;

    /**
     * Device information.
     * @param device device instance
     * @param ruleCase case item
     * @param wlBlk wl Block index
     * @param bitIndex bit index
     * @param wlIndex wl index
     * @throws IOException
     */
    abstract void writeBodyElemBlockItem(DeviceInfo device, SingleCase ruleCase, byte wlBlk, int bitIndex, int wlIndex) throws IOException;

    /**
     * Ending information of Block Item 
     * @param blkName Block name
     * @throws IOException 
     */
    abstract void writeEndingBlockItem(String blkName) throws IOException; 


    /**
     * Instance of Block Item by clsb index
     * @param blkItem Block Item
     * @param clusterIdx index of CSLB item
     * @param blkIdx index of ROM Block Item
     * @throws IOException
     */
    abstract void writeInstBlockItem(BlockItem blkItem, int clusterIdx, int blkIdx) throws IOException; 

}
