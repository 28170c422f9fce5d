package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.logger.Logger;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.List;

/**
 * Class of SPICE netlist generator
 */
public class SpiceWriter extends NetlistWriter{

  public SpiceWriter(Writer out) {
	super(out);
  }

  /**
   * @description Write command line of sub circuit definition on output spice file
   * @param lmName Local mux element name
   * @exception IOException When I/O error occurs
   */
  void writeLMBeginning(String lmName) throws IOException{
     // This runs once per local mux subcircuit, so the message is logged once for each definition.
     Logger.logger.info("Generating ROM spice netlist ...");

     // No newline is written here: the port list from writeLMPorts finishes this same ".subckt"
     // line.
     write(".subckt "+lmName+" ");
  }

  /**
   * @description Write related port name of LTM on output spice file
   * @param lm Local mux element
   * @param bit Number of bits per ROM cell
   * @param mux Number of bits per output data
   * @exception IOException When I/O error occurs
   */
  void writeLMPorts(LocalMux lm, int bit, int mux) throws IOException {
	// only the first LMBlk is written here
    write(makeLMPorts(lm,bit,mux,0) + "\n");
  }

  /**
   * Builds the port list for block lmIndex in this order: bulk, numLML gates, numGBL sources,
   * numLBL drains, then any external ports not already present. Example: bit=4, mux=8, numLML=4
   * gives numLBL=32 and numGBL=8; for lmIndex=1 the gates are 4..7, the sources 0..7 and the
   * drains 32..63. If numLML is 0, the division throws ArithmeticException.
   */
  protected String makeLMPorts(LocalMux lm, int bit, int mux, int lmIndex) {

   final int numPin = 8;
   int numLBL = bit*mux;
   int numGBL = numLBL/ lm.getNumLML();

   String ports = lm.devInst.getBulk();

   // Generate Gate pins
   for(int i=0;i<lm.getNumLML();i++){
     ports += " " + lm.devInst.getGate() + (lm.getNumLML()*lmIndex+i);
   }

   // Generate Source pins
   for(int i=0;i<numGBL;i++){
     // A line starting with "+" continues the previous SPICE line, so each source and drain group
     // starts on a new line and wraps every 8 pins.
     if(i%numPin==0) ports += "\n+";
     // Source indices are not offset by lmIndex, so every block shares the same source nets.
     ports += " " + lm.devInst.getSource() + i;
   }

   // Generate Drain pins
   for(int i=0;i<numLBL;i++){
     if(i%numPin==0) ports += "\n+";
     ports += " " + lm.devInst.getDrain() + (numLBL*lmIndex+i);
   }

   // Generate External pins
   for(int i=0;i<lm.devInst.exPorts.size();i++){
      // This is a substring test, so an external port is also skipped when its name appears inside
      // any pin text already written.
      if(!ports.contains(lm.devInst.exPorts.get(i)))
       ports += " " + lm.devInst.exPorts.get(i);

   }

   return ports;
 }

  /**
   * Same pin order as makeLMPorts, but it appends exDevInsPorts instead of exPorts. The instance
   * line depends on this order matching the definition built with lmIndex 0.
   */
  protected String makeInstLMPorts(LocalMux lm, int bit, int mux, int lmIndex) {

	   final int numPin = 8;
	   int numLBL = bit*mux;
	   int numGBL = numLBL/ lm.getNumLML();

	   String ports = lm.devInst.getBulk();

	   // Generate Gate pins
	   for(int i=0;i<lm.getNumLML();i++){
	     ports += " " + lm.devInst.getGate() + (lm.getNumLML()*lmIndex+i);
	   }

	   // Generate Source pins
	   for(int i=0;i<numGBL;i++){
	     if(i%numPin==0) ports += "\n+";
	     ports += " " + lm.devInst.getSource() + i;
	   }

	   // Generate Drain pins
	   for(int i=0;i<numLBL;i++){
	     if(i%numPin==0) ports += "\n+";
	     ports += " " + lm.devInst.getDrain() + (numLBL*lmIndex+i);
	   }

	   // Generate External pins
	   for(int i=0;i<lm.devInst.exDevInsPorts.size();i++){
	      if(!ports.contains(lm.devInst.exDevInsPorts.get(i)))
	       ports += " " + lm.devInst.exDevInsPorts.get(i);

	   }

	   return ports;
	 }
  
  /**
   * @description write devices 'nLM1' in LTM to output spice file.
   * @param lm Local mux element
   * @param word Numbers of ROM data
   * @param bit Numbers of bits per ROM cell
   * @param mux Numbers of mux bits
   * @param nLM1 device information of nMOS in LTM
   * @exception IOException When I/O error occurs
   */
  void writeLMBody(LocalMux lm, int word, int bit, int mux, DeviceInfo nLM1) throws IOException{
    int numLBL = bit*mux;

    // The device pins depend only on i, so all numDev devices for one local bit line are connected
    // in parallel.
    for(int i=0;i<numLBL;i++)
      for(int j=0;j<lm.getNumDev();j++)
       write("xn_i"+j+"_"+i+" "+addLMpins(lm,nLM1.getOrderNet(),i)+nLM1.getValue() + "\n");
  }


  /**
   * @description Correcting port location order for sor/drn of devices
   * @param lm Local mux element object
   * @param order Order of ports
   * @param lbIdx Index of the local bit line
   */
  private String addLMpins(LocalMux lm, String order, int lbIdx) {

    // Each character of order adds one pin: b, d, g or s; any other character is skipped. With
    // numLML=4 and lbIdx=10, the gate is 2; a drain or source named "gbl" (any case) gets 2, any
    // other name gets 10.
    String result = "";

    for(int i=0;i<order.length();i++){

      switch(order.charAt(i)){
        case 'b':
          result += lm.devInst.getBulk() + " ";
          break;
        case 'd':
        	// index is declared here and reused under 's', because all switch cases share one
        	// scope.
        	int index = (lm.devInst.getDrain().toLowerCase().equals("gbl")) ? lbIdx / lm.getNumLML() : lbIdx;
          result += lm.devInst.getDrain() + index + " ";
          break;
        case 'g':
          result += lm.devInst.getGate() + (lbIdx%lm.getNumLML()) + " ";
          break;
        case 's':
        	index = (lm.devInst.getSource().toLowerCase().equals("gbl")) ? lbIdx / lm.getNumLML() : lbIdx;
          result += lm.devInst.getSource() + index + " ";
          break;
      }
    }

    // Add external port
    for(int i=0;i<lm.devInst.exPorts.size();i++)
     result += lm.devInst.exPorts.get(i) + " ";

    return result;
  }


  /**
   * @description Write termination command of sub circuit definition to spice.
   * @param lmName Local mux element name
   * @exception IOException When I/O error occurs
   */
  void writeLMEnding(String lmName) throws IOException {
    write(".ends "+lmName+"\n\n");
  }

  private String addInstPins(String order, SingleCase ruleCase, byte wlBlk, int bitIndex,int wlIndex) {
      
    // The list must hold the bulk, drain, gate and source pins at indices 0 to 3.
    List<String> instpins = RomNetlists.getInstPinsInBlockElem(order, ruleCase, wlBlk, bitIndex, wlIndex);
    String result = "";
     
     for (int i = 0; i < order.length(); i++) {
 
       switch (order.charAt(i)) {
         case 'b':
           result += instpins.get(0);
           break;
         case 'd':
       	   result += instpins.get(1);
           break;
         case 'g':
           result +=  instpins.get(2);
           break;
         case 's':
       	   result += instpins.get(3);
           break;
       }
       // A space is added after every character of order, including unknown ones.
       result += " ";  
     }
     
     for (int i = 0; i < ruleCase.devInst.exPorts.size(); i++)
         result += ruleCase.devInst.exPorts.get(i) + " ";

     return result;
  }
  
  @Override
  List<String> writeCoreBeginning(LocalMux lm, List<String> ports, String coreName, int word, int bit, int mux) throws IOException {

    // Writes the name and up to 8 ports on the first line, then continues with " +" every 8 ports.
    // The ports list is returned unchanged.
    write(".subckt " + coreName);

    int numPin = 8;
    for(int i = 0;i<ports.size();i++){
      if(i>0 && i%numPin==0) write("\n +");
      write(" "+ports.get(i));
    }
    write("\n");

    return (ports);
  }
 
  /**
   * @description Write instances of LTM
   * @param lm Local mux element
   * @param lmName LTM name
   * @param word Number of words
   * @param bit Number of bits per cell
   * @param mux Number of bits per output data
   */
  void makeLMinstance(LocalMux lm, String lmName, int word, int bit, int mux) throws IOException{

    // Rounds up. word=1024, mux=8, numLocalBlk=16 gives 8 blocks; word=1000 gives 125/16 = 7
    // remainder 13, so 8 blocks. word/mux itself truncates.
    int numLMBlock = word/mux/lm.getNumLocalBlk();
    // round up; if have any remainder, an extra LMBlock is needed
    if((word/mux) % lm.getNumLocalBlk() != 0) numLMBlock+=1;

    for(int i=0;i<numLMBlock;i++)
     write("x"+lmName+"_i"+i+" "+ makeInstLMPorts(lm,bit,mux,i)+" "+lmName+"\n");
      
  }

  /**
   * @description Write termination command of sub circuit definition to spice.
   * @param coreName Core Name
   * @param word Numbers of ROM data
   * @param bit Numbers of bits per ROM cell
   * @param mux Numbers of mux bits
   * @exception IOException When I/O error occurs
   */
  void writeCoreEnding(String coreName, int word, int bit, int mux)  throws IOException{
    write(".ends "+coreName+"\n");
  }

  /**
   * @description Write beginning of sub circuit definition for BB element
   * @param blkItem BLOCK ITEM for N/PDEV
   */
  void writeHeadBlockItem(BlockItem blkItem) throws IOException{
     // The order of this pin list must match getInstPinList in writeInstBlockItem.
     write(".subckt "+blkItem.getName());

     for(int i = 0; i<blkItem.getPinList().size(); i++)
       write(" "+blkItem.getPinList().get(i));
     write("\n");
  }

  @Override
  void writeBodyElemBlockItem(DeviceInfo device, SingleCase ruleCase, byte wlBlk, int bitIndex, int wlIndex) throws IOException {
  
	  // Device names are unique only if each (wlIndex, bitIndex) pair occurs once within a block
	  // item.
	  write("xn_" + wlIndex + "_" + bitIndex + " " + addInstPins(device.getOrderNet(), ruleCase, wlBlk, bitIndex,wlIndex) + device.getValue() + "\n");
  }
    
  @Override
  void writeEndingBlockItem(String blkname) throws IOException {
    write(".ends "+blkname+"\n\n");
  }

  @Override
  void declareNet(BlockItem[][] blkItems, List<String> corePorts, LocalMux lm, int word, int bit, int mux) throws IOException {
    
	  
  }

  @Override
  void writeHeaderFile(String version) throws IOException{
  	// Lines starting with "*" are SPICE comments.
  	write("* Rom program version: "+version+"\n");
  	write("* Output of spice netlist generation\n");
  	// This timestamp makes the output differ on every run.
  	write("* Created: " + Calendar.getInstance().getTime().toString() + "\n*\n");
  }
  
  @Override
  void writeInstBlockItem(BlockItem blkItem, int clusterindex, int blkindex) throws IOException{
      
	  // A block item with no name produces no instance line.
	  if (blkItem.getName() == null)
          return;
      write("xn_" + clusterindex  + "_" + blkindex );
  	 
	  for(String pin: blkItem.getInstPinList()){
          write(" "+pin);
        } 
      write(" " + blkItem.getName()+"\n");
    
  }
 
}
