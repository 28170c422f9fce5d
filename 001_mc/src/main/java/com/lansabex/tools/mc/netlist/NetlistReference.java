/*
 * Adds a master cell name and an instance name to Netlist; the exporter looks up a subckt by the
 * master name.
 */
package com.lansabex.tools.mc.netlist;

public interface NetlistReference extends Netlist {
    
    String getMasterCellName();
    
    String getInstName();

}
