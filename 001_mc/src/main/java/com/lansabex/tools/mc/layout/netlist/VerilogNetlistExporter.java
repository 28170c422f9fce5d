/*
 * Writes a Netlist as a Verilog module: a sorted port header, then inout, wire, supply0 and
 * supply1 declarations, one instance per child reference, and endmodule. A child is written as a
 * replacement cell when its cell name is in the replacement map and a replacement loader is set;
 * its pins are then grouped into buses by index. Other children get one named connection per pin.
 * Pin names come from the module the VerilogModuleLoader returns, or from the child's own nets
 * when no loader is given. With a loader, the written cell is added back to it as a Module.
 */
package com.lansabex.tools.mc.layout.netlist;

import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;
import com.lansabex.tools.mc.verilog.VerilogPrintStream;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unused","rawtypes","unchecked","hiding"})
public class VerilogNetlistExporter {
	// Both comparators parse names into Net.Entry using the bus bit character detected in each
	// string. portCmp compares whole port names, while instNetCmp compares only the pin part of a
	// .pin(net) connection.
	private static final Comparator<? super String> portCmp = getPortCmp() ;
	private static final Comparator<? super String> instNetCmp = getInstNetCmp() ;
	private VerilogModuleLoader replaceVerilogLoader;
	// Maps a child cell name to the replacement cell written in its place. The first constructor
	// leaves it empty, so no child is replaced there.
	private Map<String, String> replaceMap = new HashMap<String, String>();
	private VerilogModuleLoader verilogLoader ;
	// When false, children whose loaded module reports isEmpty are skipped, but only on the path
	// without replacement and only when a module loader is present.
	private boolean keepEmptyInstance = false ;
	
	// Written as given for the wire declarations; the exporter never adds to it.
	private List<String> wires ;
	private List<String> supply0 = new ArrayList<String>() ;
	private List<String> supply1 = new ArrayList<String>() ;
	
	private Map<String, List<Integer>> indexInoutMap = new HashMap<String, List<Integer>>() ;
	// Only switches the word CGM or GLN in the error messages of the three-argument getInstNets.
	private boolean cgm = false;
	
	public VerilogNetlistExporter(VerilogModuleLoader verilogLoader, 
			List<String> wires, boolean keepEmptyInstance ){
		this.verilogLoader = verilogLoader ;
		this.wires = wires ;
		this.keepEmptyInstance = keepEmptyInstance;
		cgm = false ;
	}

	public VerilogNetlistExporter(VerilogModuleLoader verilogLoader, 
			List<String> wires, boolean keepEmptyInstance, 
			Map<String, String> cgmReplaceMap, VerilogModuleLoader cgmVerilogLoader){
		this.verilogLoader = verilogLoader ;
		this.wires = wires ;
		this.keepEmptyInstance = keepEmptyInstance;
		// A null map keeps the empty default, so lookups simply find no replacement.
		if(cgmReplaceMap != null)
			this.replaceMap = cgmReplaceMap;
		this.replaceVerilogLoader = cgmVerilogLoader;
		cgm = true ;
	}
	
	public void export(Netlist netlist, OutputStream dest) throws Exception {
		VerilogPrintStream out = new VerilogPrintStream(dest) ;
		
		List<String> ports = new ArrayList<String>() ;
		for(Net net : netlist.getNets()) {
			String netName = net.fullName();
			ports.add(netName) ;
			// Every net becomes a port. Ground and power nets are also declared as supply0 or
			// supply1 when their name is in the matching Constants set.
			if(net.type() == Net.Type.GROUND) {
				if (Constants.SUPPLY0_SET.contains(netName)) supply0.add(netName) ;
			} else if(net.type() == Net.Type.POWER) {
				if (Constants.SUPPLY1_SET.contains(netName)) supply1.add(netName) ;
			}
		}

		// Ports are collected in getNets order, so sorting here fixes the header and inout order.
		Collections.sort(ports, portCmp);
		out.writePort(netlist.getName(), ports) ;

		out.writeInout(ports);
		out.writeWire(wires);
		out.writeSupply0(supply0);
		out.writeSupply1(supply1);
		
		Map<Net, Net> instancesNet = netlist.getInstancesNet() ;
		
		Set<String> instanceSet = new HashSet<String>() ;
		for(Map.Entry<String, ? extends NetlistReference> entry : netlist.getInstances().entrySet()) {
			NetlistReference instance = entry.getValue() ;
			String refName = instance.refName();
			// Replacement needs both a mapping and the replacement loader; without the loader, a
			// mapped child falls to the ordinary branch.
			String replacedCell = replaceMap.get(refName);
			if(replacedCell != null && replaceVerilogLoader != null) {
				Module refMod = null;
				Module replaceMod = null;
				List<String> instNets;
				// With the original module loaded, replacement ports are filled from the original
				// module's ports and any leftover original ports are reported. Without it, the
				// child's own nets are matched against the replacement ports. This branch makes no
				// empty-instance check.
				if(verilogLoader != null) {
					refMod = verilogLoader.getModule(refName);
					replaceMod = replaceVerilogLoader.getModule(replacedCell);
					instNets = getCGMInstNets(instance, instancesNet, refMod, replaceMod) ;
					// The recorded name is the original cell, even though the replacement cell is
					// what gets written.
					instanceSet.add(instance.refName()) ;
				} else {
					replaceMod = replaceVerilogLoader.getModule(replacedCell) ;
					instNets = getCGMInstNets(instance, instancesNet, replaceMod) ;
				}
				
				// Sorting by pin name makes the connection order independent of port and map
				// iteration order.
				Collections.sort(instNets, instNetCmp);
				out.writeInstance(instance.getName(), instNets, replacedCell, true);
			} else {
				Logger.logger.debug("GLN keep empty instance: %s", keepEmptyInstance) ;
				List<String> instNets; 
				if(verilogLoader != null) {
					Module refMod = verilogLoader.getModule(refName);
					if (!keepEmptyInstance && refMod.isEmpty()) {
						Logger.logger.debug(instance.refName()+" is empty.");
						continue ;
					}
					instNets = getInstNets(instance, instancesNet, refMod) ;
					instanceSet.add(instance.refName()) ;
				} else {
					// Without a loader, every net of the child becomes a connection, and a net
					// with no parent mapping stops the export with an Error.
					instNets = getInstNets(instance, instancesNet) ;
				}

				Collections.sort(instNets, instNetCmp);
				out.writeInstance(instance.getName(), instNets, instance.refName());
			}
		}
		out.writeEnds(netlist.getName());
		
		if(verilogLoader != null) {
			// Each recorded child cell becomes a Module.Instance whose instance and module names
			// are both the cell name, keyed by that name.
			Map<String, Module.Instance> instances = new HashMap<String, Module.Instance>() ;
			for (String instName : instanceSet) {
				Module.Instance inst = new Module.Instance();
				inst.setInstName(instName) ;
				inst.setModuleName(instName) ;
				instances.put(instName, inst) ;
			}		
			Module module = new Module(netlist.getName(), ports, instances, false) ;
			verilogLoader.addModule(module);
		}
	}

	// Emits .pin(net) for each child net, where pin is the child net's full name and net is the
	// full name of the parent net it maps to.
	private List<String> getInstNets(NetlistReference instance, Map<Net, Net> instancesNet) {
		List<String> instNets = new ArrayList<String>() ;
		for(Net net : instance.getNets()) {
			Net instNet = instancesNet.get(net) ;
			if(instNet == null) 
				throw new Error("The net does not exist "+net.fullName()+" in "+instance.getName()) ;
			String s = String.format(".%s(%s)", net.fullName(), instNet.fullName()) ;
			instNets.add(s) ;
		}
		return instNets ;
	}
	
	//xx_reg[15:0]
	//xx[1:0], xx[3:2]
	//xx[4:2]
	// GLN
	//xx_reg[0] xx_reg[1] xx_reg[2]
	//xx[1:0]
	//xx[5]
	private List<String> getCGMInstNets(NetlistReference instance, Map<Net, Net> instancesNet, Module replaceModule){
		// Produces one bus-grouped connection for each replacement port that matches at least one
		// child net by base or full name; unmatched ports are dropped. For example, child bits 0
		// and 1 of base name xx, mapped to parent nets a and b, give .xx({b, a}).
		List<String> instNets = new ArrayList<String>() ;
		for(String bus : replaceModule.getPorts()) {
			Map<Integer, String> index2value = getIndex2Value(instance, instancesNet, bus);
			if(index2value.size() > 0) {
				String out = createBusGroup2(index2value, bus);
				instNets.add(out) ;
			}
		}
		return instNets ;
	}

	// CGM : .RCLK(CGM_CGEN_G0_RCLK)
	// GLN : .K00(ICLK)
	// .LP_POW_DN ({LP_SCAN_DCLK_BYP})
	private List<String> getInstNets(NetlistReference instance, Map<Net, Net> instancesNet, Module module) {
		List<String> instNets = new ArrayList<String>() ;
		for(String netName : module.getPorts()) {
			Net net = instance.getNet(netName) ;
			if (net == null) net = instance.getNet(netName.toLowerCase()) ;
			if (net == null) net = instance.getNet(netName.toUpperCase()) ;
			if (net == null) {
				Logger.logger.error("The net "+netName+" exist in "+ 
						(cgm ? "CGM" : "GLN") +" module "+module.getName()+" but not exist in gds leafcell.") ;
				continue ;
			}
			
			Net instNet = instancesNet.get(net) ;
			if (instNet == null) {
				Logger.logger.error("The net "+netName+" exist in "+ (cgm ? "CGM" : "GLN")+" module "+
						module.getName()+" but not exist in gds.") ;
				continue ;
			}
			
			String s = String.format(".%s(%s)", netName, instNet.fullName()) ;
			instNets.add(s) ;
		}
		return instNets ;
	}
	
	private List<String> getCGMInstNets(NetlistReference instance, Map<Net, Net> instancesNet, 
			Module module, Module replaceModule) {
		List<String> instNets = new ArrayList<String>() ;
		for(String bus : replaceModule.getPorts()) {
			// Each replacement port rescans all original ports, so a missing net is logged once
			// per replacement port.
			Map<Integer, String> index2value = getIndex2Value(instance, instancesNet, module, bus);
			if(index2value.size() > 0) {
				String out = createBusGroup2(index2value, bus);
				instNets.add(out) ;
			}
		}
		// Runs after the connections are built and only logs; it never changes the returned list.
		checkOrgModuleNotInReplaceModule(instance, replaceModule, module);
		return instNets ;
	}	
	
	// Warns about original-module pins that the replacement leaves unconnected. Each pin found on
	// the child contributes its full name and its base name. Any name equal to or starting with a
	// replacement port name counts as covered, so port A covers A[3] and also AB.
	private void checkOrgModuleNotInReplaceModule(NetlistReference instance,
			Module replaceModule, Module orgModule) {
		Set<String> setUnionOrgName = new HashSet<String>();
		Set<String> setFullName = new HashSet<String>();
		Set<String> setBaseName = new HashSet<String>();
		Set<String> setReplaceName = new HashSet<String>();
		
		for(String netName : orgModule.getPorts()) {
			Net net = instance.getNet(netName);
			if (net == null) net = instance.getNet(netName.toLowerCase()) ;
			if (net == null) net = instance.getNet(netName.toUpperCase()) ;
			if (net == null) continue ;
			setFullName.add(net.fullName());
			setBaseName.add(net.baseName());
		}
		Set<String> netBaseNotInFullNameSet = new HashSet<String>();
		netBaseNotInFullNameSet.addAll(setBaseName);
		// Holds base names that never occur as a full name, for example A when only A[0] and A[1]
		// exist; these are removed at the end so that only pins as actually named remain.
		netBaseNotInFullNameSet.removeAll(setFullName);
		
		for(String netName : replaceModule.getPorts()) {
			setReplaceName.add(netName);
		}
		
		// remove base name and full name in org ports but in replace ports
		setUnionOrgName.addAll(setBaseName);
		setUnionOrgName.addAll(setFullName);	
		setUnionOrgName.removeAll(setReplaceName);
		Iterator<String> it = setUnionOrgName.iterator();
		// A name is dropped as soon as one replacement port is a prefix of it, and the labelled
		// continue moves on to the next name.
		outer:
		while (it.hasNext()) {
			String netName = it.next();
			for(String replaceNet: setReplaceName){
				if(netName.startsWith(replaceNet)) {
					it.remove();
					continue outer;
				}
			}
		}
		//remove base name exist in full name
		setUnionOrgName.removeAll(netBaseNotInFullNameSet);
		
		// verilogLoader is non-null here because this method is reached only from the export
		// branch that has it. The warning also needs the loader's composite missing-port switch.
		if(setUnionOrgName.size() > 0 && verilogLoader.getCompositeWarningMissingPort()){
			Logger.logger.warn("List nets ("+setUnionOrgName.size()+" nets): " +
				setUnionOrgName + " exist in GLN module "+orgModule.getName()+ " but not exist in CGM module.");
		}
	}
	
	//xx_reg[15:14], xx_reg[13:8]
	//xx_reg[13:10], xx_reg[9:8]
	private List<String> createBusGroup(Map<Integer, String> index2value, String bus) {
		List<String> instNets = new ArrayList<String>() ;
		List<Integer> indexes = new ArrayList<Integer>(index2value.keySet()) ;
		Collections.sort(indexes) ;
		if(indexes.size() == 1) {
			String s = String.format(".%s(%s)", bus, index2value.get(indexes.get(0))) ;
			instNets.add(s) ;
		} else if(indexes.size() > 1) {
			instNets.add("."+bus) ;
			instNets.add("({");
			for(int j = indexes.size() -1; j >= 0; j--) {
				Integer index = indexes.get(j) ;
				instNets.add(index2value.get(index)) ;
			}
			instNets.add("})");
		}
		
		return instNets ;
	}

	// Turns index-to-net pairs into one connection. A single index gives .bus(net); several give
	// .bus({...}), listing nets from highest index to lowest, comma-separated and wrapped at 70
	// characters. For indexes 0, 1 and 2 mapped to n0, n1 and n2, the result is .bus({n2, n1,
	// n0}).
	private String createBusGroup2(Map<Integer, String> index2value, String bus) {
		StringBuffer s = new StringBuffer();
		List<Integer> indexes = new ArrayList<Integer>(index2value.keySet()) ;
		Collections.sort(indexes) ;
		if(indexes.size() == 1) {
			s.append(String.format(".%s(%s)", bus, index2value.get(indexes.get(0)))) ;
		} else if(indexes.size() > 1) {
			s.append("."+bus) ;
			s.append("({");
			int n = indexes.size() - 1;
			StringBuffer s2 = new StringBuffer();
			for(int j = n; j >= 0; j--) {
				Integer index = indexes.get(j) ;
				if(j==n) {
					s2.append(index2value.get(index));
				} else {
					s2.append(", " + index2value.get(index));	
				}
			}
			
			s.append(wrapString(s2.toString(), 70));
			s.append("})");
		}
		
		return s.toString() ;
	}	
	
	// Strings no longer than charWrap are returned unchanged. Otherwise, from each candidate break
	// it walks back to a space and cuts there; if it reaches the previous break without finding a
	// space, it cuts hard charWrap characters on. Each piece is trimmed and followed by a newline
	// and nine spaces of indent, and the remainder after the last break ends the string.
	private String wrapString(String string, int charWrap) {
		int lastBreak = 0, nextBreak = charWrap;
		if(string.length() > charWrap) {
			String setString = "";
			while(true) {
				if(string.charAt(nextBreak) == ' ' || nextBreak <= lastBreak) {
					if (nextBreak == lastBreak) {
						nextBreak = lastBreak + charWrap;
					}
					setString += string.substring(lastBreak, nextBreak).trim()+"\n         ";
					lastBreak = nextBreak;
					nextBreak += charWrap;
					// Stopping once the next candidate reaches the end keeps charAt within bounds
					// and leaves the tail for the final append.
					if (nextBreak >= string.length()) {
						break;
					}
				} else {
					--nextBreak;
				}
			}
			
			setString += string.substring(lastBreak).trim();
			return setString;
		}
		
		return string;
	}
	
	//xx[1:0] -> GLN xx_reg[0], xx_reg[1]
	//xx -> GLN xx
	private Map<Integer, String> getIndex2Value(NetlistReference instance, Map<Net, Net> instancesNet, 
			Module module, String bus) {
		// Keys each matching child bit by its index. If two ports resolve to nets with the same
		// index, the later one replaces the earlier.
		Map<Integer, String> index2value = new HashMap<Integer, String>() ;
		boolean flag = false;
		for(String netName : module.getPorts()) {
			Net net = instance.getNet(netName) ;
			if (net == null) net = instance.getNet(netName.toLowerCase()) ;
			if (net == null) net = instance.getNet(netName.toUpperCase()) ;
			if (net == null) {
				Logger.logger.error("The net "+netName+" exist in "+ 
						 "CGM module "+ module.getName()+" but not exist in gds leafcell.") ;
				continue ;
			}
			
			Net instNet = instancesNet.get(net) ;
			if (instNet == null) {
				Logger.logger.error("The net "+netName+" exist in CGM module "+ 
						 module.getName() + " but not exist in gds.") ;
				continue ;
			}
			// A bus matches every bit that shares its base name, or a scalar net whose full name
			// equals it.
			if (net.baseName().equals(bus)||net.fullName().equals(bus)) {
				index2value.put(net.index(), instNet.fullName()) ;
				flag = true;
			}
		}
		// Logged when no original port with a resolvable net matches this replacement port.
		if (!flag) {
			Logger.logger.error("The net "+bus+" exist in CGM module "+ 
					module.getName() + " but not exist in GLN.") ;
		}
		return index2value ;
	}
	
	//(.UHBO_KEYOUT({\UHBO_key[31]  , \UHBO_key[30]  , 
	//                  \UHBO_key[29]  , \UHBO_key[28]  , 
	//                  \UHBO_key[27]  , \UHBO_key[26]  }) ;
	private Map<Integer, String> getIndex2Value(NetlistReference instance, Map<Net, Net> instancesNet, String bus) {
		Map<Integer, String> index2value = new HashMap<Integer, String>() ;
		for(Net net : instance.getNets()) {
			Net instNet = instancesNet.get(net) ;
			if(instNet == null) 
				Logger.logger.error("The net does not exist "+net.fullName()+" in "+instance.getName()) ;
			else {
				if (net.baseName().equals(bus)||net.fullName().equals(bus))
					index2value.put(net.index(), instNet.fullName()) ;
			}
		}
		return index2value ;
	}
	
	private VariableDeclaration processIndex(Map<String, List<Integer>> indexMap) {
		List<String> singleNameList = new ArrayList<String>();
		List<String> rangeNameList = new ArrayList<String>();
		
		for(Map.Entry<String, List<Integer>> entry : indexMap.entrySet()) {
			String baseName = entry.getKey();
			List<Integer> indexes = entry.getValue();
			
			boolean range = true;
			
			if(indexes.size() == 0) {
				String singleName = baseName;
				singleNameList.add(singleName);
				continue;
			}
			Collections.sort(indexes);
			
			int lowIndex = indexes.get(0);
			int highIndex = lowIndex;
			int nMax = indexes.size() -1;
			
			String rangeName = null;
			if(nMax == 0) {
				rangeName = format(baseName, highIndex, lowIndex);
			}
			for(int i = 1; i <= nMax; i++) {
				if(indexes.get(i) > (indexes.get(i-1)+1)) {
					highIndex = indexes.get(i-1);	
					rangeName = format(baseName, highIndex, lowIndex);
					lowIndex = indexes.get(i);	
					highIndex = lowIndex;
				}
				if(i == nMax) {
					highIndex = indexes.get(i);		
					if(highIndex == lowIndex) {
						for(Integer index : indexes) 
							singleNameList.add(baseName+index);
						
						range = false;
						break;
					}
					rangeName = format(baseName, highIndex, lowIndex);
				}
			}
			if(range) {
				rangeNameList.add(rangeName);
			}
		}
		
		return new VariableDeclaration(singleNameList, rangeNameList);
	}

	private List<String> getSortedPort(Collection<Net> nets) {
		Set<String> portSet = new HashSet<String>();
		for(Net net : nets) {
			String baseName = net.baseName();
			addIndexMap(indexInoutMap, net);
			portSet.add(net.baseName());
		}
		List<String> ports = new ArrayList<String>(portSet.size()) ;
		for(String portName : portSet)
			ports.add(portName);
		return ports ;
	}
	
	// Sorts connection strings by pin name: the text between the first dot and the next open
	// parenthesis is parsed as a Net.Entry.
	private static Comparator<String> getInstNetCmp() {
		return new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String n1 = findInstNet(o1);
				String n2 = findInstNet(o2);
				
				Net.Entry ne1 = Net.Entry.valueOf(n1, BusBitCharacters.getBusBitCharacter(n1));
				Net.Entry ne2 = Net.Entry.valueOf(n2, BusBitCharacters.getBusBitCharacter(n2));
				
				return ne1.compareTo(ne2);
			}
		};
	}
	
	private static Comparator<String> getPortCmp() {
		return new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				String n1 = o1;
				String n2 = o2;
				
				Net.Entry ne1 = Net.Entry.valueOf(n1, BusBitCharacters.getBusBitCharacter(n1));
				Net.Entry ne2 = Net.Entry.valueOf(n2, BusBitCharacters.getBusBitCharacter(n2));
				
				return ne1.compareTo(ne2);
			}
		};
	}
	
	// Returns the pin name of a connection, so .A[3](n1) gives A[3] and .bus({...}) gives bus. A
	// string without a dot followed by an open parenthesis comes back whole.
	private static String findInstNet(String net) {
		int dotIndex = net.indexOf('.');
		if(dotIndex != -1) {
			int parenIndex = net.indexOf('(', dotIndex);
			if(parenIndex != -1) {
				String s = net.substring(dotIndex + 1, parenIndex);
				return s;
			}
		}
		return net;
	}
	
	private static void addIndexMap(Map<String, List<Integer>> indexMap, Net net) {
		List<Integer> list = indexMap.get(net.baseName());
		if(list == null) {
			list = new ArrayList<Integer>();
			if(net.hasIndex())
				list.add(net.index());
			indexMap.put(net.baseName(), list);
		} else {
			list.add(net.index());
		}
	}
	
	private String format(String baseName, int index1, int index2) {
		return String.format("[%d:%d] %s", index1, index2, baseName);
	}
	
	private static class VariableDeclaration {
		List<String> singleName;
		List<String> rangeName;
		
		VariableDeclaration(List<String> singleName, List<String> rangeName) {
			this.singleName = singleName;
			this.rangeName = rangeName;
		}	
	}
}
