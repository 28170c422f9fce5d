/*
 * Exposes a netlist's nets, a lookup of one net by name, its own name, its instance references
 * keyed by string, and a net-to-net map.
 */
package com.lansabex.tools.mc.netlist;

import java.util.Collection;
import java.util.Map;

public interface Netlist {

    Collection<Net> getNets();

    Net getNet(final String netName);

    String getName();

    Map<String, ? extends NetlistReference> getInstances();

    Map<Net, Net> getInstancesNet();

}
