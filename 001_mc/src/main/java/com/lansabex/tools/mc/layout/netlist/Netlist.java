/*
 * Exposes a cell's nets with lookup by name, its name, its child instances by name, and the map
 * from instance nets to this cell's nets.
 */
package com.lansabex.tools.mc.layout.netlist;

import com.lansabex.tools.mc.layout.Net;

import java.util.Collection;
import java.util.Map;

public interface Netlist {
	Collection<Net> getNets();
	Net getNet(String lvcNetName);
	
	String getName();
	Map<String, ? extends NetlistReference> getInstances();
	Map<Net, Net> getInstancesNet();
}
