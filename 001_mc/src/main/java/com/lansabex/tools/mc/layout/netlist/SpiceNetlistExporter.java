/*
 * Writes a Netlist as one SPICE subcircuit: a header with the sorted ports, one instance line per
 * child reference, and the closing line. Each child's pin order comes from the subcircuit that the
 * SpiceSubcktLoader returns for its cell name. Each pin is mapped through the netlist's
 * instance-net map to the parent net it joins. After writing, the cell itself is added to the
 * loader as a Subckt listing its ports and the child cell names used.
 */
package com.lansabex.tools.mc.layout.netlist;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.spice.LoadSubcktErrorException;
import com.lansabex.tools.mc.spice.SpicePrintStream;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.spice.Subckt;
import com.lansabex.tools.mc.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpiceNetlistExporter { 
	private SpiceSubcktLoader subcktLoader ;
	/**
	 * When false, instances whose subcircuit reports isEmpty are left out of the output and out of
	 * the recorded child cells.
	 */
	private boolean keepEmptyInstance = false ;
	/**
	 * Only gates the warn-level messages in getInstNets; the same text is logged at debug level
	 * either way.
	 */
	private boolean lvsWarning = true;
	
	public SpiceNetlistExporter(SpiceSubcktLoader subcktLoader, boolean keepEmptyInstance) {
		this.subcktLoader = subcktLoader ;
		this.keepEmptyInstance = keepEmptyInstance ;
	}
	
	public void export(Netlist netlist, OutputStream dest) 
	throws LoadSubcktErrorException, IOException, ParseException {
		SpicePrintStream out = new SpicePrintStream(dest) ;
		
		List<String> ports = getSortedPort(netlist.getNets()) ;
		out.writePort(netlist.getName(), ports) ;
		
		Map<Net, Net> instancesNet = netlist.getInstancesNet() ;
		
		// Collects child cell names, not instance names, so a cell used by many instances is
		// listed once in the registered Subckt.
		Set<String> instanceSet = new HashSet<String>() ;
		for(Map.Entry<String, ? extends NetlistReference> entry : netlist.getInstances().entrySet()) {
			NetlistReference instance = entry.getValue() ;
			Subckt subckt = subcktLoader.getSubckt(instance.refName()) ;
			if (!keepEmptyInstance && subckt.isEmpty()) continue ;
			List<String> instNets = getInstNets(instance, instancesNet, subckt) ;
			out.writeInstance(instance.getName(), instNets, instance.refName());
			instanceSet.add(instance.refName()) ;
		}
		out.writeEnds(netlist.getName());
		
		List<String> instance = new ArrayList<String>(instanceSet) ;
		// The recorded Subckt uses the same sorted port list written in the header, so its port
		// order matches this output.
		Subckt subckt = new Subckt(netlist.getName(), ports, instance, false) ;
		subcktLoader.addSubckt(subckt);
	}

	/**
	 * Orders nets by base name and breaks ties with CommonUtils.cmp on the index, then returns
	 * their full names. Bits of one bus therefore stay together, ordered by index rather than by
	 * their full-name strings.
	 */
	private List<String> getSortedPort(Collection<Net> ports) {
		List<String> sortedPorts = new ArrayList<String>(ports.size()) ;
		List<Net> nets = new ArrayList<Net>(ports) ;
		Collections.sort(nets, new Comparator<Net>(){
			public int compare(Net o1, Net o2) {
				int cmp = o1.baseName().compareTo(o2.baseName()) ;
				if (cmp != 0) return cmp ;
				return CommonUtils.cmp(o1.index(), o2.index()) ;
			} 
		});
		
		for(Net net : nets) {
			sortedPorts.add(net.fullName()) ;
		}
		return sortedPorts ;
	}

	/**
	 * Builds the positional connection list for one instance in the subcircuit's port order, which
	 * SPICE needs because pins match by position. Each port is looked up on the instance as
	 * written, then in lower case, then in upper case, and the found net is translated to its
	 * parent net. If either step fails, the port name itself fills that position, so the pin count
	 * still matches the subcircuit.
	 */
	private List<String> getInstNets(NetlistReference instance, Map<Net, Net> instancesNet, Subckt subckt) {
		List<String> instNets = new ArrayList<String>() ;
		for(String netName : subckt.getPorts()) {
			Net net = instance.getNet(netName) ;
			if (net == null) net = instance.getNet(netName.toLowerCase()) ;
			if (net == null) net = instance.getNet(netName.toUpperCase()) ;
			if (net == null) {
				if(lvsWarning) {
					Logger.logger.warn("The net "+netName+" exist in subckt " +
							subckt.getName() + " but not exist in gds leafcell. Check LVS hier first.") ;
				}
				Logger.logger.debug("The net "+netName+" exist in subckt " +
						subckt.getName() + " but not exist in gds leafcell. Check LVS hier first.") ;
				instNets.add(netName) ;
				continue ;
			}
			
			Net instNet = instancesNet.get(net) ;
			if (instNet == null) { 
				if(lvsWarning) {
					Logger.logger.warn("The net "+netName+" exist in subckt "+subckt.getName()+
					" but not exist in gds. It may cause LVS netlist problem.") ;
				}
				Logger.logger.debug("The net "+netName+" exist in subckt "+subckt.getName()+
						" but not exist in gds. It may cause LVS netlist problem.") ;
				instNets.add(netName) ;
				continue ;
			}
			
			instNets.add(instNet.fullName()) ;
		}
		return instNets ;
	}

	public void setLvsWarning(boolean lvsWarning) {
		this.lvsWarning = lvsWarning;
	}
}
