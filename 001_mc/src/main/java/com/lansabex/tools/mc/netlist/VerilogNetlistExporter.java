/*
 * Writes a gate-level netlist as one Verilog module and, when a module loader is given, registers
 * that module with the loader. export writes the port list, inout, wire and supply declarations,
 * then one instance line per netlist instance. Each instance's pin connections are built by a
 * helper chosen by two things: whether its master cell name appears in replaceMap with a
 * replacement loader set, and whether verilogLoader is present. For replaced cells, pins are
 * grouped into buses through getIndex2Value and createBusGroup. The supply0, supply1 and
 * indexInoutMap fields are filled as a side effect of those calls.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.verilog.LoadVerilogModuleErrorException;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;
import com.lansabex.tools.mc.verilog.VerilogPrintStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VerilogNetlistExporter {
	private VerilogModuleLoader replaceVerilogLoader;
	/**
	 * Defaults to an empty map so the lookup in export needs no null check when no replacement map
	 * is supplied.
	 */
	private Map<String, String> replaceMap = new HashMap<>();
	private VerilogModuleLoader verilogLoader;
	private boolean keepEmptyInstance = false;
	private List<String> wires;
	private List<String> supply0 = new ArrayList<>();
	private List<String> supply1 = new ArrayList<>();

	/**
	 * Base name to the bit indexes seen for it, filled by getSortedPort through addIndexMap.
	 */
	private Map<String, List<Integer>> indexInoutMap = new HashMap<>();

	public VerilogNetlistExporter(VerilogModuleLoader verilogLoader,
			List<String> wires, boolean keepEmptyInstance) {
		this.verilogLoader = verilogLoader;
		this.wires = wires;
		this.keepEmptyInstance = keepEmptyInstance;
	}

	public VerilogNetlistExporter(VerilogModuleLoader verilogLoader,
			List<String> wires, boolean keepEmptyInstance,
			Map<String, String> cgmReplaceMap, VerilogModuleLoader cgmVerilogLoader) {
		this.verilogLoader = verilogLoader;
		this.wires = wires;
		this.keepEmptyInstance = keepEmptyInstance;
		// A null map keeps the empty default, so every cell then takes the ordinary path in
		// export.
		if (cgmReplaceMap != null) {
			this.replaceMap = cgmReplaceMap;
		}
		this.replaceVerilogLoader = cgmVerilogLoader;
	}

	public void export(Netlist netlist, OutputStream dest) throws LoadVerilogModuleErrorException, IOException {
		VerilogPrintStream out = new VerilogPrintStream(dest);

		//写module port
		List<String> ports = new ArrayList<>();
		//记录此netlist中所有的net name
		for (Net net : netlist.getNets()) {
			String netName = net.fullName();

			ports.add(netName);

			// A ground or power net goes into a supply list only if its full name is in the
			// matching Constants set; every net still becomes a port.
			if (net.type() == Net.Type.GROUND) {
				if (Constants.SUPPLY0_SET.contains(netName)) {
					supply0.add(netName);
				}
			} else if (net.type() == Net.Type.POWER) {
				if (Constants.SUPPLY1_SET.contains(netName)) {
					supply1.add(netName);
				}
			}
		}

		out.writePort(netlist.getName(), ports);
		out.writeInout(ports);
		out.writeWire(wires);
		out.writeSupply0(supply0);
		out.writeSupply1(supply1);

		//key:instance net
		//value:instance's master net
		Map<Net, Net> instancesNet = netlist.getInstancesNet();
		Set<String> instanceSet = new HashSet<>();
		for (Map.Entry<String, ? extends NetlistReference> entry : netlist.getInstances().entrySet()) {
			NetlistReference instance = entry.getValue();

			String refName = instance.getMasterCellName();
			String replacedCell = replaceMap.get(refName);
			// Replacement needs both a mapped name and a loader to read the replacement module's
			// ports from; otherwise the cell is written under its own name.
			if (replacedCell != null && replaceVerilogLoader != null) {
				List<String> instNets;
				if (verilogLoader != null) {
					Module refMod = verilogLoader.getModule(refName);
					Module replaceMod = replaceVerilogLoader.getModule(replacedCell);
					// Ports come from the replacement module, but pins are matched by walking the
					// original module's ports.
					instNets = getCGMInstNets(instance, instancesNet, refMod, replaceMod);
					// Only instances resolved through verilogLoader are recorded, so the module
					// registered at the end lists just those master cells.
					instanceSet.add(instance.getMasterCellName());
				} else {
					Module replaceMod = replaceVerilogLoader.getModule(replacedCell);
					instNets = getCGMInstNets(instance, instancesNet, replaceMod);
				}
				out.writeInstance(instance.getName(), instNets, replacedCell, true);
				continue;
			}

			List<String> instNets;
			if (verilogLoader != null) {
				Module refMod = verilogLoader.getModule(refName);
				// Empty modules are dropped unless keepEmptyInstance is set; replaced cells skip
				// this check entirely.
				if (!keepEmptyInstance && refMod.isEmpty()) {
					Logger.logger.debug(instance.getMasterCellName() + " is empty.");
					continue;
				}
				instNets = getInstNets(instance, instancesNet, refMod);
				instanceSet.add(instance.getMasterCellName());
			} else {
				instNets = getInstNets(instance, instancesNet);
			}
			out.writeInstance(
					instance.getName(),
					instNets,
					instance.getMasterCellName()
			);
		}

		out.writeEnds(netlist.getName());
		// After the module is closed, a Module named after the netlist is added to the loader. Its
		// ports are every net name, and there is one Instance per recorded master cell, with the
		// cell name used as both instance and module name.
		if (verilogLoader != null) {
			Map<String, Module.Instance> instances = new HashMap<>();
			for (String instName : instanceSet) {
				Module.Instance inst = new Module.Instance();
				inst.setInstName(instName);
				inst.setModuleName(instName);
				instances.put(instName, inst);
			}
			Module module = new Module(netlist.getName(), ports, instances, false);
			verilogLoader.addModule(module);
		}
	}

	/**
	 * Used when no module is loaded: each instance-side net is written as a named connection, in
	 * the instance's own net order. An unmapped net stops the export with an Error.
	 */
	private List<String> getInstNets(NetlistReference instance,
			Map<Net, Net> instancesNet) {
		List<String> instNets = new ArrayList<>();

		for (Net net : instance.getNets()) {
			Net instNet = instancesNet.get(net);
			if (instNet == null) {
				throw new Error("The net does not exist " + net.fullName() + " in " + instance.getName());
			}

			// For example, a pin net A mapped to net n12 gives ".A(n12)".
			String s = String.format(".%s(%s)", net.fullName(), instNet.fullName());
			instNets.add(s);
		}

		return instNets;
	}

	/**
	 * Each replacement port becomes one group, in the replacement module's port order; a port with
	 * no matching pins adds nothing.
	 */
	private List<String> getCGMInstNets(NetlistReference instance,
			Map<Net, Net> instancesNet, Module replaceModule) {
		List<String> instNets = new ArrayList<>();

		for (String bus : replaceModule.getPorts()) {
			Map<Integer, String> index2value = getIndex2Value(instance, instancesNet, bus);

			instNets.addAll(
					createBusGroup(index2value, bus)
			);
		}

		return instNets;
	}

	/**
	 * Connections follow the module's port order, not the instance's net order. A port that
	 * matches no pin, or whose pin is unmapped, is logged and left out rather than failing.
	 */
	private List<String> getInstNets(NetlistReference instance,
			Map<Net, Net> instancesNet, Module module) {
		List<String> instNets = new ArrayList<>();
		for (String netName : module.getPorts()) {
			Net net = instance.getNet(netName);
			// Pin names are tried as given, then all lowercase, then all uppercase, so a port CK
			// still finds a pin named ck.
			if (net == null) {
				net = instance.getNet(netName.toLowerCase());
			}

			if (net == null) {
				net = instance.getNet(netName.toUpperCase());
			}

			if (net == null) {
				Logger.logger.error("The net " + netName + " exist in module " + module.getName()
						+ " but not exist in gds leafcell.");
				continue;
			}

			Net instNet = instancesNet.get(net);
			if (instNet == null) {
				Logger.logger.error("The net " + netName + " exist in module " + module.getName()
						+ " but not exist in gds.");
				continue;
			}

			String s = String.format(".%s(%s)", netName, instNet.fullName());
			instNets.add(s);
		}

		return instNets;
	}

	private List<String> getCGMInstNets(NetlistReference instance,
			Map<Net, Net> instancesNet, Module module, Module replaceModule) {
		List<String> instNets = new ArrayList<>();

		for (String bus : replaceModule.getPorts()) {
			Map<Integer, String> index2value = getIndex2Value(instance, instancesNet, module, bus);

			instNets.addAll(
					createBusGroup(index2value, bus)
			);
		}

		return instNets;
	}

	private List<String> createBusGroup(Map<Integer, String> index2value, String bus) {
		List<String> instNets = new ArrayList<>();

		// Sorting ascending and then reading backwards emits the highest bit first, as a Verilog
		// concatenation lists its bits.
		List<Integer> indexes = new ArrayList<>(index2value.keySet());
		Collections.sort(indexes);

		// One index gives a single connection, e.g. {0:"n5"} for bus D becomes ".D(n5)". Several
		// give separate tokens: {0:"n0",1:"n1",2:"n2"} becomes ".D", "({", "n2", "n1", "n0", "})".
		// An empty map gives no tokens.
		if (indexes.size() == 1) {
			String s = String.format(".%s(%s)", bus, index2value.get(indexes.get(0)));
			instNets.add(s);
		} else if (indexes.size() > 1) {
			instNets.add("." + bus);
			instNets.add("(" + "{");

			for (int j = indexes.size() - 1; j >= 0; j--) {
				Integer index = indexes.get(j);
				instNets.add(index2value.get(index));
			}

			instNets.add("})");
		}

		return instNets;
	}

	/**
	 * Keeps only pins whose base or full name equals bus, keyed by the pin's bit index. Two pins
	 * with the same index leave the later one, and failed lookups are logged and skipped as in
	 * getInstNets.
	 */
	private Map<Integer, String> getIndex2Value(NetlistReference instance,
			Map<Net, Net> instancesNet, Module module, String bus) {
		Map<Integer, String> index2value = new HashMap<>();
		for (String netName : module.getPorts()) {
			Net net = instance.getNet(netName);
			if (net == null) {
				net = instance.getNet(netName.toLowerCase());
			}

			if (net == null) {
				net = instance.getNet(netName.toUpperCase());
			}

			if (net == null) {
				Logger.logger.error("The net " + netName + " exist in module " + module.getName()
						+ " but not exist in gds leafcell.");
				continue;
			}

			Net instNet = instancesNet.get(net);
			if (instNet == null) {
				Logger.logger.error("The net " + netName + " exist in module " + module.getName()
						+ " but not exist in gds.");
				continue;
			}

			if (net.baseName().equals(bus) || net.fullName().equals(bus)) {
				int index = net.index();
				index2value.put(index, instNet.fullName());
			}
		}

		return index2value;
	}

	/**
	 * Same bus filtering over all of the instance's nets, but an unmapped net throws an Error
	 * instead of being skipped.
	 */
	private Map<Integer, String> getIndex2Value(NetlistReference instance,
			Map<Net, Net> instancesNet, String bus) {
		Map<Integer, String> index2value = new HashMap<>();
		for (Net net : instance.getNets()) {
			Net instNet = instancesNet.get(net);
			if (instNet == null) {
				throw new Error("The net does not exist " + net.fullName() + " in " + instance.getName());
			}

			if (net.baseName().equals(bus) || net.fullName().equals(bus)) {
				int index = net.index();
				index2value.put(index, instNet.fullName());
			}
		}

		return index2value;
	}

	/**
	 * Turns each base name's index list into declarations. An empty list gives the bare name in
	 * the single list. A sorted run such as [0,1,2] for A gives the range "[2:0] A", and one index
	 * [5] gives "[5:5] A".
	 */
	private VariableDeclaration processIndex(Map<String, List<Integer>> indexMap) {
		List<String> singleNameList = new ArrayList<>();
		List<String> rangeNameList = new ArrayList<>();

		for (Map.Entry<String, List<Integer>> entry : indexMap.entrySet()) {
			String baseName = entry.getKey();
			List<Integer> l = entry.getValue();
			boolean range = true;

			if (l.size() == 0) {
				String singleName = baseName;
				singleNameList.add(singleName);
				continue;
			}

			Collections.sort(l);

			int lowIndex = l.get(0);
			int highIndex = lowIndex;
			int nMax = l.size() - 1;
			String rangeName = null;
			if (nMax == 0) {
				// only one index in the list
				rangeName = format(baseName, highIndex, lowIndex);
			}
			for (int i = 1; i <= nMax; ++i) {
				// A gap closes the current run and starts a new one at l.get(i); rangeName holds
				// only the latest run formatted, so earlier runs are overwritten.
				if (l.get(i) > l.get(i - 1) + 1) {
					highIndex = l.get(i - 1);
					rangeName = format(baseName, highIndex, lowIndex);
					lowIndex = l.get(i);
					highIndex = lowIndex;
				}

				if (i == nMax) {
					highIndex = l.get(i);
					// When the final run has a single index, every index of the list is added as a
					// name with the number appended, e.g. [1,3] for A gives A1 and A3, and no
					// range is recorded.
					if (highIndex == lowIndex) {
						for (Integer i1 : l) {
							singleNameList.add(baseName + i1);
						}
						range = false;
						break;
					} else {
						rangeName = format(baseName, highIndex, lowIndex);
					}
				}
			}

			if (range) {
				rangeNameList.add(rangeName);
			}
		}//end for

		return new VariableDeclaration(singleNameList, rangeNameList);
	}

	/**
	 * Returns each distinct base name once, in HashSet iteration order. Nothing here sorts the
	 * names, and indexInoutMap is filled along the way.
	 */
	private List<String> getSortedPort(Collection<Net> nets) {
		Set<String> portSet = new HashSet<>();
		for (Net net : nets) {
			net.baseName();
			addIndexMap(indexInoutMap, net);
			portSet.add(net.baseName());
		}

		List<String> ports = new ArrayList<>(portSet.size());
		for (String p : portSet) ports.add(p);

		return ports;
	}

	/**
	 * The first net seen for a base name adds its index only if it has one. Later nets with that
	 * base name add net.index() whether or not hasIndex is true.
	 */
	private static void addIndexMap(Map<String, List<Integer>> indexMap, Net net) {
		List<Integer> l = indexMap.get(net.baseName());
		if (l == null) {
			l = new ArrayList<Integer>();
			if (net.hasIndex()) {
				l.add(net.index());
			}
			indexMap.put(net.baseName(), l);
		} else {
			l.add(net.index());
		}
	}

	private String format(String baseName, int index1, int index2) {
		// Index order is high then low, e.g. format("D", 7, 0) gives "[7:0] D".
		return String.format("[%d:%d] %s", index1, index2, baseName);
	}

	/**
	 * Result of processIndex: unindexed or separately listed names, and bracketed range
	 * declarations.
	 */
	private static class VariableDeclaration {
		List<String> singleName;
		List<String> rangeName;

		VariableDeclaration(List<String> singleName, List<String> rangeName) {
			this.singleName = singleName;
			this.rangeName = rangeName;
		}
	}
}
