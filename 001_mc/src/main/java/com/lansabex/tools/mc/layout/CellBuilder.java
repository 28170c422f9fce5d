/*
 * Turns a Cell's connected nets into uniquely named nets of its LeafCell, then writes the views
 * chosen by flags: GDS layout, an instance list, a SPICE netlist, gate-level Verilog, a composite
 * gate model and a debug connection dump. build() runs in a fixed order: interface nets are named
 * first, then local nets, then the cell's rename, reindex and remove rules, then the exports. Both
 * naming steps draw on the same per-base-name index sets, so interface nets claim indexes before
 * local nets. Builder does not carry the loaders, keep flags, layer map, replacement map or module
 * store, so these must be set through setters before build() when the matching export is on.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.gds.LoadLeafCellErrorException;
import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Sref;
import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Justification;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.layout.comparator.ConnectedNetComparator;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.netlist.NetlistReference;
import com.lansabex.tools.mc.layout.netlist.SpiceNetlistExporter;
import com.lansabex.tools.mc.layout.netlist.VerilogNetlistExporter;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.spice.LoadSubcktErrorException;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.Module;
import com.lansabex.tools.mc.verilog.ModuleName;
import com.lansabex.tools.mc.verilog.VerilogModuleLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CellBuilder {

	/**
	 * Collects the output directory, the cell and the export flags. debugFlag turns on both the
	 * connection dump and the instance list.
	 */
	public static class Builder {

		private String outDir;
		private Cell cell;
		private boolean debugFlag = false;
		private boolean gdsFlag;
		private boolean spiceFlag;
		private boolean gateLevelFlag;
		private boolean compositeGateLevelFlag;
		private boolean xmlInstanceFlag;
		
		/**
		 * The cell must not be null, because the CellBuilder constructor reads its index rule.
		 */
		public Builder(Cell cell, String outDir, boolean debugFlag ) {
			this.outDir = outDir;
			this.cell = cell;
			this.debugFlag = debugFlag;
		}

		public Builder spice(boolean val) {
			this.spiceFlag = val;
			return this;
		}

		public Builder gds(boolean val) {
			this.gdsFlag = val;
			return this;
		}

		public Builder gateLevel(boolean val) {
			this.gateLevelFlag = val;
			return this;
		}
		
		public Builder compositeGateLevel(boolean val) {
			this.compositeGateLevelFlag = val;
			return this;
		}

		public Builder xmlInstance(boolean val) {
			this.xmlInstanceFlag = val;
			return this;
		}

		/**
		 * Only creates the CellBuilder; the loaders and the layer map are set on the result
		 * afterwards.
		 */
		public CellBuilder build() {
			return new CellBuilder(this);
		}
		
	}

    /**
     * For each base name, the indexes createIndex has already handed out. The map lives for the
     * whole builder, so an interface net and a local net with the same base name never get the
     * same index.
     */
    Map<String, HashSet<Integer>> indexCounter = new HashMap<>();
    Map<String, Integer> maxIndexCounter = new HashMap<>();
    Map<String, Integer> localNameCounter = new HashMap<>();

	private LeafCell leafcell;
    
	public Cell cell;

	private IndexRule indexRule;


	/**
	 * Maps each original net of a placed instance to the merged net that replaced it, and is
	 * handed to the leaf cell before each netlist export. If a net appears in two connected nets,
	 * the later put wins.
	 */
	private Map<Net, Net> instanceNet = new HashMap<>();
	
	private String outDir;

	private boolean gdsFlag;

	private boolean debugFlag = false;
	private boolean xmlInstanceFlag;
	private boolean keepSpiceEmptyInstance;
	private boolean keepGlnEmptyInstance;
	private boolean keepCompositeEmptyInstance;
	private boolean spiceFlag;
	private boolean gateLevelFlag;
	private boolean compositeGateLevelFlag;
	
	private SpiceSubcktLoader subcktLoader;
	private VerilogModuleLoader verilogModuleLoader;
	private VerilogModuleLoader cgmModuleLoader;
	private VerilogModuleLoader cgmReplaceModuleLoader;
	/**
	 * Maps a cell or reference name to a replacement module name. A hit for this cell makes
	 * exportCompositeGateModel copy the replacement file instead of generating Verilog.
	 */
	private Map<String,String> cgmReplaceMap;
	/**
	 * Wire names to declare in Verilog output. The list exists only when a gate-level or composite
	 * export is enabled, and every add is guarded by those same flags.
	 */
	private List<String> verilogWires;
	private boolean lvsWarning = true;
	
	private LayerMap layerMap;
	/**
	 * Node of the cell handled by the last composite export; it stays null until
	 * exportCompositeGateModel has run.
	 */
	private ModuleName cgmTree = null;
	/**
	 * Module-name store supplied by the caller and keyed by module name. A node created for an
	 * earlier cell is reused from here as a child.
	 */
	private Map<String, ModuleName> cgmModules;
	
	public ModuleName getCompositeGateModelTree() {
		return cgmTree;
	}
	
	public void setCompositeModuleNameStore(Map<String, ModuleName> cgmModules) {
		this.cgmModules = cgmModules;
	}
	
	/**
	 * Copies the builder's settings and reads the index rule from the cell.
	 */
	public CellBuilder(Builder builder) {
		outDir = builder.outDir;
		cell = builder.cell;
		indexRule = builder.cell.getIndexRule();
		debugFlag = builder.debugFlag;
		xmlInstanceFlag = builder.xmlInstanceFlag;
		gdsFlag = builder.gdsFlag;
		spiceFlag = builder.spiceFlag;
		gateLevelFlag = builder.gateLevelFlag;
		compositeGateLevelFlag = builder.compositeGateLevelFlag;
		if (gateLevelFlag || compositeGateLevelFlag) {
			verilogWires = new ArrayList<>();
		}
	}

	/**
	 * The steps must stay in this order: the exports read the new nets and instanceNet that the
	 * processing steps fill, and the rename rules act on names already made unique. Sorting
	 * decides which connected net claims the lower index. For example, if two connected nets with
	 * base name "a" and no index both reach createIndex, the first sorted gets 0 and the second
	 * gets 1.
	 */
	public void build() throws Exception {
		leafcell = cell.getLeafCell();
		Comparator<Net> netComparator = cell.getNetComparator();
		Comparator<ConnectedNet> comparator = new ConnectedNetComparator(netComparator) ;
		List<ConnectedNet> interfaceNets = cell.interfaceNets();
		Collections.sort(interfaceNets, comparator);//ConnectedNet 로 정렬
		processInterfaceNet(interfaceNets);
		
		List<ConnectedNet> localNets = cell.localNets();
		Collections.sort(localNets, comparator);
		processLocalNet(localNets);

		changeNetName();
		exportView();
	}
	
	/**
	 * Each view is written only when its flag is set. debugFlag also writes the instance list,
	 * even without xmlInstanceFlag.
	 */
	private void exportView() throws Exception {
		if(debugFlag) {
			exportXMLNetlist();
		}
		if(debugFlag || xmlInstanceFlag) {
			exportInstanceXML();
		}
		
		if(gdsFlag) {
			exportGds();
		}
		
		if(spiceFlag) {
			exportSpiceNetlist();
		}
		
		if(gateLevelFlag) {
			exportGateLevelNetlist();
		}
		
		if (compositeGateLevelFlag) {
			exportCompositeGateModel();
		}
	}
	
	/**
	 * For each connected interface net, creates one new leaf-cell net named after its first
	 * member. The new net gets that member's antenna and all the connected pins, is recorded on
	 * the ConnectedNet for the later exports, and every member net is mapped to it.
	 */
	private void processInterfaceNet(List<ConnectedNet> interfaceNets) {
		for(ConnectedNet connectedNet:interfaceNets) {
			List<Net> nets = connectedNet.getNets();
			Net net = connectedNet.getFirstNet();
			Net newnet = uniqueNet(net);
			newnet.setAntenna(net.getAntenna());
			newnet.addAllPin(connectedNet.getPins());
			connectedNet.setNewnet(newnet);
			updateInstanceNet(newnet, nets);
		}
	}

	/**
	 * Works like processInterfaceNet but copies no antenna or pins. When a gate-level or composite
	 * view is requested, the new name is also queued as a Verilog wire.
	 */
	private void processLocalNet(List<ConnectedNet> localNets) {
		for(ConnectedNet connectedNet:localNets) {
			List<Net> nets = connectedNet.getNets();
			Net net = connectedNet.getFirstNet();
			Net newnet = uniqueLocalNet(net);
			connectedNet.setNewnet(newnet);
			updateInstanceNet(newnet, nets);
			leafcell.removeLocalNet(newnet);
			
			if(gateLevelFlag || compositeGateLevelFlag) {
				verilogWires.add(newnet.fullName());
			}
		}
	}

	/**
	 * Applies the cell's rename, reindex and remove rules in that order, so a remove rule sees
	 * names already renamed and reindexed. Nets taken out by a remove rule are added to
	 * verilogWires when a Verilog view is on.
	 */
	private void changeNetName() {
		List<Rename> renames = cell.renameList();
		for(Rename rename:renames) {
			leafcell.findAndReplace(rename.oldName(), rename.newName());
		}
		List<ReIndex> reIndexes = cell.reIndexList();
		for(ReIndex reIndex:reIndexes) {
			leafcell.reIndex(reIndex);
		}
		List<Remove> removes = cell.removeList();
		for(Remove remove:removes) {
			List<Net> removedNets = leafcell.findAndRemove(remove);
			for(Net net:removedNets) {
				if(gateLevelFlag || compositeGateLevelFlag) {
					verilogWires.add(net.fullName());
				}
			}
		}
		
	}
	
	/**
	 * Writes one GDS structure named after the cell, containing an SREF per instance, the xdec
	 * vias and metal, a text label per pin and a border boundary. setLayerMap must have been
	 * called first, because the border layer comes from layerMap.
	 */
	private void exportGds() throws IOException, LoadLeafCellErrorException {
		File gdsFile = FileUtils.mkfile(outDir,cell.getName(), "gds");
		GDSOutputStream gdsStream = new GDSOutputStream(gdsFile, true);
		String strname = cell.getName();
		gdsStream.writeBgnstr(strname);
		
		Map<String, LeafCellReference> instances = cell.getInstances();
		for(LeafCellReference instance : instances.values() ) {
			boolean mx = instance.getRotation().getGdsMx();
			double angle = instance.getRotation().getGdsAngle();
			// The SREF origin does not come straight from the location: it comes from the
			// rotation's getInstanceOrigin, applied to the location and the rotated size.
			Point pt = instance.getRotation().getInstanceOrigin(instance.getLocation(), instance.getRotation().transform(instance.getSize()));
			String sname = instance.refName();
			int x = pt.getX();
			int y = pt.getY();
			gdsStream.writeSref(sname, mx,false,false,1, angle, x, y);
		}

		GDSLeafCellLoader lcl = cell.getLeafcellLoader();
		for(Sref sref:cell.getXdecVia()) {
			sref.streamOut(gdsStream);
			// Each via's structure name is registered as a reference with the leaf cell loader.
			lcl.addReference(sref.getSname());
		}
		
		for(Boundary b:cell.getXdecMetal()) {
			b.streamOut(gdsStream);
		}

		for (Net net : leafcell.getNets()) {
			List<Pin> pins = net.getPins();
			for (Pin pin : pins) {
				Point pt = pin.textLocation();
				double angle = 0;
				// Labels on top or bottom edges are rotated 90 degrees; labels on any other edge
				// keep 0.
				if (pin.edge() == Edge.BOTTOM || pin.edge() == Edge.TOP) {
					angle = 90;
				}
				Layer pinLayer = pin.getLayer();
				short layer = pinLayer.getStreamNumber();
				short texttype = pinLayer.getDataType();
				int x = pt.getX();
				int y = pt.getY();
				String string = net.fullName();
				// Every label uses the loader's default magnification and is centred on its text
				// location.
				double mag = cell.getLeafcellLoader().getDefaultMag();
				byte font = 0;
				byte vjust = Justification.centerCenter.getVjust();
				byte hjust = Justification.centerCenter.getHjust();
				gdsStream.writeText(layer, texttype, font, 
						vjust, hjust, (short) 0,
						0, false, false, false,
						mag, angle, x, y, string);
			}
		}
		
		Layer layer = layerMap.getBorderLayer();
		int left = leafcell.getLeft();
		int bottom = leafcell.getBottom();
		int right = leafcell.getRight();
		int top = leafcell.getTop();
		//@formatter:off
		int[] xy = {
				left, bottom,
				right, bottom,
				right, top,
				left, top,
				left,bottom
		};
		gdsStream.writeBoundary(layer.getStreamNumber(), layer.getDataType(), xy);
		gdsStream.writeEndstr();
		gdsStream.close();
	}

	/**
	 * Writes an "ins" file listing each instance's master, name, origin and rotation. The lib is
	 * "all_cell" when the leaf cell loader already lists the master among its references, and
	 * "memory_name" otherwise.
	 */
	private void exportInstanceXML() throws IOException, LoadLeafCellErrorException {
		File xmlFile = FileUtils.mkfile(outDir,cell.getName(), "ins");
		FileOutputStream outStream = new FileOutputStream(xmlFile);
		PrintStream ps = new PrintStream(outStream);
		GDSLeafCellLoader glcl = cell.getLeafcellLoader();
		ps.printf("<cell lib=\"%s\" name=\"%s\" >\n","memory_name",cell.getName());
		Map<String, LeafCellReference> instances = cell.getInstances();
		for(LeafCellReference instance : instances.values() ) {
			Point pt = instance.getRotation().getInstanceOrigin(instance.getLocation(), instance.getRotation().transform(instance.getSize()));
			String sname = instance.refName();
			int x = pt.getX();
			int y = pt.getY();
			String lib = glcl.getReferences().contains(sname) ? "all_cell" : "memory_name";
			ps.printf("    <instance lib=\"%s\" master=\"%s\" inst=\"%s\" x=\"%d\" y=\"%d\" rotation=\"%s\" />\n",lib,sname,instance.getName(),x,y, instance.getRotation());
		}
		ps.printf("</cell>\n");
		ps.close();
	}
	
	/**
	 * Sets the instance-to-new-net map and the instances on the leaf cell first, because the
	 * exporter receives them only through leafcell. setSubcktLoader must have been called
	 * beforehand.
	 */
	private void exportSpiceNetlist() throws LoadSubcktErrorException, IOException, ParseException  {
		leafcell.setInstanceNet(instanceNet);
		Map<String, LeafCellReference> instances = cell.getInstances();
		leafcell.setInstances(instances);
		File spiceFile = FileUtils.mkfile(outDir,cell.getName(), "ckt");
		OutputStream spiceStream = new BufferedOutputStream(new FileOutputStream(spiceFile));
		SpiceNetlistExporter exporter = new SpiceNetlistExporter(subcktLoader, keepSpiceEmptyInstance);
		exporter.setLvsWarning(lvsWarning);
		exporter.export(leafcell, spiceStream);
		spiceStream.close();
	}
	
	/**
	 * Uses the same leaf-cell setup as the SPICE export and writes a "v" file, passing the
	 * collected wire names and the gate-level module loader.
	 */
	private void exportGateLevelNetlist() throws Exception {
		leafcell.setInstanceNet(instanceNet);
		Map<String, LeafCellReference> instances = cell.getInstances();
		leafcell.setInstances(instances);
		File verilogFile = FileUtils.mkfile(outDir,cell.getName(), "v");
		OutputStream verilogStream = new BufferedOutputStream(new FileOutputStream(verilogFile));
		VerilogNetlistExporter exporter = new VerilogNetlistExporter(verilogModuleLoader, verilogWires, keepGlnEmptyInstance);
		exporter.export(leafcell, verilogStream);
		verilogStream.close();
	}
	
	/**
	 * Takes one of two paths. If the replacement map names a substitute for this cell, the
	 * substitute's .v file, found on the replacement loader's path, is copied as the composite
	 * output; if a composite loader is set, a module with ports and instances is also registered
	 * under the new name. Otherwise a composite netlist is generated with the replacements
	 * applied. In both cases the tree node is built, so setCompositeReplaceMap and
	 * setCompositeModuleNameStore are required.
	 */
	private void exportCompositeGateModel() throws Exception {
		String cellName = cell.getName();
		String newCellName = cgmReplaceMap.get(cellName);
		if (newCellName != null) {
			File compositeVerilogFile = FileUtils.mkfile(outDir, newCellName, "composite.v");
			File f = FileUtils.find(newCellName + "." + "v", cgmReplaceModuleLoader.getPath());
			InputStream in = FileUtils.getInputStream(f);
			FileUtils.cat(compositeVerilogFile.getCanonicalPath(), in);
			if (cgmModuleLoader != null) {
				// The ports are the full names of the leaf cell's nets, and there is one instance
				// per distinct reference name, each named after its own module.
				List<String> ports = new ArrayList<>();
				for (Net net : cell.getLeafCell().getNets()) {
					String netName = net.fullName();
					ports.add(netName);
				}
				Set<String> instanceSet = new HashSet<>();
				for (Map.Entry<String, ? extends NetlistReference> entry : cell.getInstances().entrySet()) {
					NetlistReference instance = entry.getValue();
					instanceSet.add(instance.refName());
				}
				Map<String, com.lansabex.tools.mc.verilog.Module.Instance> instances = new HashMap<>();
				for (String instName : instanceSet) {
					Module.Instance inst = new Module.Instance();
					inst.setInstName(instName);
					inst.setModuleName(instName);
					instances.put(instName, inst);
				}
				Module module = new Module(newCellName, ports, instances, false);
				cgmModuleLoader.addModule(module);
			}
			buildCompositeGateModelTree(newCellName, true);
		} else {
			File compositeVerilogFile = FileUtils.mkfile(outDir, cell.getName(), "composite.v");
			leafcell.setInstanceNet(instanceNet);
			Map<String, LeafCellReference> instances = cell.getInstances();
			leafcell.setInstances(instances);
			OutputStream cgmVerilogStream = new BufferedOutputStream(new FileOutputStream(compositeVerilogFile));
			VerilogNetlistExporter exporter = new VerilogNetlistExporter(cgmModuleLoader, verilogWires, keepCompositeEmptyInstance, cgmReplaceMap,
					cgmReplaceModuleLoader);
			exporter.export(leafcell, cgmVerilogStream);
			cgmVerilogStream.close();
			buildCompositeGateModelTree(cellName, false);
		}

	}
	
	/**
	 * Fetches this cell's node from the shared store, or creates it there, and then adds children.
	 * For a substituted cell, the children are the module names of the substitute module's
	 * instances. Otherwise there is one child per placed instance, using its reference name or,
	 * when the map has one, the replacement for it.
	 */
	private void buildCompositeGateModelTree(String cellName, boolean isComposited) throws Exception {
		cgmTree = cgmModules.get(cellName);
		if (cgmTree == null) {
			cgmTree = new ModuleName(cellName);
			cgmModules.put(cellName, cgmTree);
		}
		if (isComposited) {
			Module m = cgmReplaceModuleLoader.getModule(cellName);
			Map<String, Module.Instance> insts = m.getInstances();
			for (Module.Instance ins : insts.values()) {
				addCompositeGateModelChild(ins.getModuleName());
			}
		} else {
			for (NetlistReference ins : leafcell.getInstances().values()) {
				String refName = ins.refName();
				if(cgmReplaceMap.get(refName)!=null) {
					refName = cgmReplaceMap.get(refName);
				}
				addCompositeGateModelChild(refName);
			}
		}
		
	}
	
	/**
	 * Reuses the store's node when one exists, so cells built earlier bring their children along.
	 * A node created for an unknown module is attached to the tree but not put in the store.
	 */
	private void addCompositeGateModelChild(String moduleName) {
		ModuleName sIns = cgmModules.get(moduleName);
		if(sIns == null) {
			sIns = new ModuleName(moduleName);
		}
		cgmTree.addChild(sIns);
	}
	
	/**
	 * Debug dump of every connection, interface nets first and then local nets, each with its
	 * member nets and their instances. It reads the new nets set during processing, so it only
	 * works after those steps.
	 */
	private void exportXMLNetlist() throws FileNotFoundException {
		File file = FileUtils.mkfile(outDir,cell.getName(), "nets");
		OutputStream os = new FileOutputStream(file);
		os = new BufferedOutputStream(os);
		PrintStream outStream = new PrintStream(os);
		exportXMLNetlist(outStream, cell.interfaceNets());
		exportXMLNetlist(outStream, cell.localNets());
		outStream.close();
	}

	private static void exportXMLNetlist(PrintStream outStream, List<ConnectedNet> list) {
		for(ConnectedNet connectedNet:list) {
			List<Net> nets = connectedNet.getNets();
			Net newnet = connectedNet.getNewnet();
			outStream.printf("<connection name=\"%s\">%n", newnet.fullName());
			for(Net net:nets) {
				// Each member net must belong to a LeafCellReference, or this cast throws.
				LeafCellReference ref = (LeafCellReference) net.getLeafCell();
				outStream.printf("    <net name=\"%s\" instName=\"%s\" refName=\"%s\" />%n", net.fullName(),ref.getName(),ref.refName());
			}
			outStream.println("</connection>");
		}
	}

	private void updateInstanceNet(Net newnet, List<Net> nets) {
		for (Net net : nets) {
			instanceNet.put(net, newnet);
		}
	}

	/**
	 * POWER, GROUND and TIE nets keep their type; any other type becomes SIGNAL on the new
	 * interface net.
	 */
	private Net uniqueNet(Net net) {
		Net.Type type = Net.Type.SIGNAL;
		if (net.type() == Net.Type.POWER || net.type() == Net.Type.GROUND || net.type() == Net.Type.TIE) {
			type = net.type();
		}
		int index = nextName(net);
		Net newnet = leafcell.addNet(type, net.baseName(),index);
		return newnet;
	}
	
	private Net uniqueLocalNet(Net net) {
		Integer index = nextLocalName(net);

		Net newnet = leafcell.addNet(net.type(), net.baseName(),index);
		return newnet;
	}
	
	/**
	 * Returns the index for a new interface net. A net keeps its unindexed Integer.MIN_VALUE only
	 * if its full name and base name each occur once in the cell and it has no index, as with a
	 * lone "clk". Every other net goes through createIndex, so an unindexed net there becomes 0 or
	 * the next free index.
	 */
	public Integer nextName(Net net) {
		if (cell.getNetCount(net.fullName()) == 1) {
			if (cell.getCount(net.baseName()) == 1) {
				if (net.index() != Integer.MIN_VALUE) {
					return createIndex(net);
				} else {
					Logger.logger.debug("Not index %s, %s", cell, net.toString());
					return net.index();
				}
			} else {
				return createIndex(net);
			}
		} else {
			return createIndex(net);
		}
	}

	/**
	 * Starts from the net's own index, or from 0 when it has none, steps up to the first index not
	 * yet used for the base name, and reserves it. Example: with {0,1,3} already used, a net with
	 * index 1 gets 2, and the set becomes {0,1,2,3}.
	 */
	private int createIndex(Net net) {
		HashSet<Integer> indexes = indexCounter.get(net.baseName());
		
		int index = net.index() == Integer.MIN_VALUE? 0 : net.index();
		if(indexes == null) {
			indexes = new HashSet<Integer>();
			indexCounter.put(net.baseName(), indexes);
			indexes.add(index);
			return index;
		} else {
			while(indexes.contains(index)) {
				index++; 
			}
			indexes.add(index);
			return index;
		}
	}

	/**
	 * Returns true only when an index rule exists, matches the base name and is decreasing.
	 */
	private boolean isIndexDecrease(String baseName) {
		if (indexRule != null) {
			if (indexRule.check(baseName)) {
				if (indexRule.isDecrease()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A local net keeps its own index, possibly none, only when its base name occurs once among
	 * local nets and the cell's count for that name is zero. Otherwise createIndex picks a free
	 * index from the set it shares with interface nets.
	 */
	public Integer nextLocalName(Net net) {
		if (cell.getLocalCount(net.baseName()) == 1) {
			int num = cell.getCount(net.baseName());
			if(num == 0) {
				return net.index();
			}
			return createIndex(net);
		} else {
			return createIndex(net);
		}
	}

	public void setSubcktLoader(SpiceSubcktLoader subcktLoader) {
		this.subcktLoader = subcktLoader;
	}

	public void setVerilogModuleLoader(VerilogModuleLoader verilogModuleLoader) {
		this.verilogModuleLoader = verilogModuleLoader;
	}
	
	public void setCompositeVerilogModuleLoader(VerilogModuleLoader cgmModuleLoader) {
		this.cgmModuleLoader = cgmModuleLoader;
	}

	/**
	 * The three keep flags go to the SPICE, gate-level and composite exporters respectively.
	 */
	public void keepSpiceEmptyInstance(boolean keepSpiceEmptyInstance) {
		this.keepSpiceEmptyInstance = keepSpiceEmptyInstance;
	}
	
	public void keepGlnEmptyInstance(boolean keepGlnEmptyInstance) {
		this.keepGlnEmptyInstance = keepGlnEmptyInstance;
	}
	
	public void keepCompositeEmptyInstance(boolean keepCompositeEmptyInstance) {
		this.keepCompositeEmptyInstance = keepCompositeEmptyInstance;
	}
	
	/**
	 * Defaults to true and is passed only to the SPICE exporter.
	 */
	public void setLvsWarning(boolean lvsWarning) {
		this.lvsWarning = lvsWarning;
	}

	public void setLayerMap(LayerMap layerMap) {
		this.layerMap = layerMap;
	}
	
	boolean isGdsFlag() {
		return gdsFlag;
	}
	
	public LayerMap getLayerMap() {
		return layerMap;
	}
	
	public void setCompositeReplaceMap(Map<String,String> cgmReplaceMap) {
		this.cgmReplaceMap = cgmReplaceMap;
	}

	public void setCompositeReplaceModuleLoader(VerilogModuleLoader cgmReplaceModuleLoader) {
		this.cgmReplaceModuleLoader = cgmReplaceModuleLoader;
	}

}
