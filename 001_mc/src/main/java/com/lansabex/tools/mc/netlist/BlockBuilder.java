/*
 * Turns a schematic block's connected nets into uniquely named nets on its symbol, then writes the
 * requested netlist views. build works in a fixed order. Interface nets are named first, then
 * local nets, whose indices continue after the interface indices recorded in maxIndexCounter.
 * Names tied to ignored instance pins are then queued for removal, the block's renames and
 * removals are applied and buses are normalized, and exportView writes each enabled output. The
 * instanceNet map, filled while naming, is handed to the symbol before each netlist export;
 * composite gate model exports also build a module tree in a ModuleName store given through
 * setCompositeModuleNameStore.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.netlist.comparator.ConnectedNetComparator;
import com.lansabex.tools.mc.netlist.exception.NoSuchSymbolException;
import com.lansabex.tools.mc.netlist.helper.SymbolHelper;
import com.lansabex.tools.mc.netlist.skill.SKILL;
import com.lansabex.tools.mc.spice.LoadSubcktErrorException;
import com.lansabex.tools.mc.spice.SpiceSubcktLoader;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.verilog.LoadVerilogModuleErrorException;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockBuilder {

    /**
     * Per base name, the last index nextName handed out when that name occurs more than once among
     * interface nets; the next net of that name gets one more.
     */
    Map<String, Integer> indexCounter = new HashMap<>();
    /**
     * Per base name, the highest interface index given so far; nextLocalName starts local nets of
     * the same base name just above it.
     */
    Map<String, Integer> maxIndexCounter = new HashMap<>();
    /**
     * Per base name, the last index nextLocalName gave to a local net.
     */
    Map<String, Integer> localNameCounter = new HashMap<>();

    private Symbol symbol;
    /**
     * Maps each original net to the unique net that replaces it; set on the symbol before the
     * SPICE, gate-level and composite exports.
     */
    private Map<Net, Net> instanceNet = new HashMap<>();
    public Block block;
    private String outDir;
    private String lmffOutputPath = null;
    private boolean cktFlag, glnFlag;
    private boolean debugFlag;

    /**
     * Interface net groups whose first net belongs to a bus, with their new net, kept in insertion
     * order; filled only when SKILL is available.
     */
    private Map<List<Net>, Net> netmap = new LinkedHashMap<>();

    private IndexRule indexRule;
    private boolean keepEmptyInstance;

	public void setKeepEmptyInstance(boolean keepEmptyInstance) {
		this.keepEmptyInstance = keepEmptyInstance;
	}

	/*
     * composite gate model 관련
     */
    private Map<String, String> cgmReplaceMap;
    private VerilogModuleLoader cgmModuleLoader;
    private VerilogModuleLoader cgmReplaceModuleLoader;
    private ModuleName cgmTree = null;
    private Map<String, ModuleName> cgmModules;

    private SpiceSubcktLoader subcktLoader;
    private VerilogModuleLoader verilogModuleLoader;
    private List<String> verilogWires;
    private boolean keepCompositeEmptyInstance;

    /**
     * cktFlag asks for a SPICE netlist, glnFlag for a gate-level Verilog netlist, and debugFlag
     * for the XML symbol and net dump under outDir.
     */
    public BlockBuilder(Block block, String outDir, boolean debugFlag,
            boolean cktFlag, boolean glnFlag) {
        this.block = block;
        this.outDir = outDir;
        this.debugFlag = debugFlag;
        this.cktFlag = cktFlag;
        this.glnFlag = glnFlag;
        this.verilogWires = new ArrayList<>();
    }

    private boolean compositeGateLevelFlag;

    public void setCompositeGateLevelFlag(boolean compositeGateLevelFlag) {
        this.compositeGateLevelFlag = compositeGateLevelFlag;
    }

    public void setLmffOutputPath(String lmffOutputPath) {
        this.lmffOutputPath = lmffOutputPath;

    }

    public String getLmffOutputPath() {
        return lmffOutputPath;

    }

    public void setSubcktLoader(SpiceSubcktLoader subcktLoader) {
        this.subcktLoader = subcktLoader;
    }

    public void setVerilogModuleLoader(VerilogModuleLoader verilogModuleLoader) {
        this.verilogModuleLoader = verilogModuleLoader;
    }

    public void build() throws NoSuchSymbolException, IOException,
            LoadSubcktErrorException, ParseException,
            LoadVerilogModuleErrorException {

        indexRule = block.getIndexRule();
        symbol = block.getSymbol();
        Comparator<Net> netComparator = block.getNetComparator();

        Comparator<ConnectedNet> comparator = new ConnectedNetComparator(
                netComparator);

        // Sorting with the block's net comparator fixes the order in which indices are handed out,
        // since nextName counts up in the order nets arrive.
        List<ConnectedNet> interfaceNets = block.interfaceNets();
        Collections.sort(interfaceNets, comparator);

        SKILL skill = null;

        // Interface nets must be named before local nets, because nextLocalName reads
        // maxIndexCounter, which only nextName fills.
        processInterfaceNets(interfaceNets, skill);

        List<ConnectedNet> localNets = block.localNets();
        Collections.sort(localNets, new ConnectedNetComparator(netComparator));

        processLocalNets(localNets, skill);

        // 무시된 pin에 연결된 interface 이름은 제거 목록에 추가
        Map<Edge, Map<String, List<String>>> interfaceMap = block
                .getInterfaceMap();

        // Only instances with at least one ignored pin are examined, and only on edges whose map
        // has an entry for that instance name.
        for (List<Instance> instances : block.getRows()) {
            for (Instance instance : instances) {
                if (instance.getIgnoredPins().size() == 0)
                    continue;
                for (Edge edge : interfaceMap.keySet()) {
                    String instName = instance.instName();
                    if (interfaceMap.get(edge).get(instName) == null)
                        continue;
                    List<String> updatedList = new ArrayList<>();
                    // Each list holds pairs, with a pin name at an even position and its interface
                    // name right after it. For example, [A, X, B, Y] with B ignored queues Y for
                    // removal and leaves [A, X].
                    for (int i = 0; i < interfaceMap.get(edge).get(instName)
                            .size()
                            / 2; i++) {
                        String pinName = interfaceMap.get(edge).get(instName)
                                .get(2 * i);
                        String newName = interfaceMap.get(edge).get(instName)
                                .get(2 * i + 1);
                        if (instance.getIgnoredPins().contains(pinName))
                            block.removeList().add(new Remove(newName));
                        else {
                            updatedList.add(pinName);
                            updatedList.add(newName);
                        }
                    }
                    // The filtered pair list replaces the old one under the same instance name.
                    interfaceMap.get(edge).remove(instName);
                    interfaceMap.get(edge).put(instName, updatedList);
                }
            }
        }

        /*
         * renaming, removing
         */
        changeNetName();

        symbol.normalizeBus();

        exportView(null);
    }

    private void processInterfaceNets(List<ConnectedNet> interfaceNets,
            SKILL skill) throws IOException {
        // The first net of each group supplies the type, base name, index and bus for the new net,
        // and the group's pins are attached to the new net.
        for (ConnectedNet connectedNet : interfaceNets) {
            List<Net> nets = connectedNet.getNets();
            Net net = connectedNet.getFirstNet();

            Net newnet = uniqueNet(net);
            newnet.addAllPin(connectedNet.getPins());

            updateInstanceNet(newnet, nets);
            connectedNet.setNewnet(newnet);
            // A netmap entry is made only when the first net has a parent bus.
            if (SKILL.available()) {
                if (net.parentBus() != null)
                    netmap.put(nets, newnet);
                for (Net n : nets) {
                    skill.createXDecPin(block.getName(), newnet, n);
                }
            }
        }
    }

    private void processLocalNets(List<ConnectedNet> localNets, SKILL skill) {
        for (ConnectedNet connectedNet : localNets) {
            List<Net> nets = connectedNet.getNets();
            // Local groups are named by nextLocalName, so their indices avoid those already given
            // to interface nets of the same base name.
            Net newnet = uniqueLocalNet(nets.get(0));

            updateInstanceNet(newnet, nets);
            connectedNet.setNewnet(newnet);
            if (SKILL.available()) {
                for (Net n : nets) {
                    skill.createXDecPin(block.getName(), newnet, n);
                }

                skill.createLocalWire(block.getName(), newnet, nets);
            }

            symbol.removeLocalNet(newnet);

            // Local net names are collected only when a gate-level or composite output is enabled,
            // and are then passed to the Verilog exporters as wires.
            if (glnFlag || compositeGateLevelFlag)
                verilogWires.add(newnet.fullName());

        }
    }

    /**
     * Applies every block rename to the symbol, then every removal, including the names queued
     * from ignored pins in build.
     */
    private void changeNetName() {
        List<Rename> renames = block.renameList();
        List<Rename> list = new ArrayList<>();
        for (Rename rename : renames) {
            list.addAll(symbol.findAndReplace(rename.oldName(), rename.newName()));
        }
        List<Remove> removes = block.removeList();
        for (Remove remove : removes)
            symbol.findAndRemove(remove.getName());
    }

    /**
     * A net that appears in several groups keeps only the mapping from the group processed last.
     */
    private void updateInstanceNet(Net newnet, List<Net> nets) {
        for (Net net : nets)
            instanceNet.put(net, newnet);
    }

    private void exportView(Set<Bus> modifiedBusSet)
            throws NoSuchSymbolException, IOException, LoadSubcktErrorException,
            ParseException, LoadVerilogModuleErrorException {
        // Each flag is checked on its own, so one build can write SPICE, gate-level and composite
        // outputs together.
        if (this.cktFlag)
            exportSpiceNetlist();
        if (this.glnFlag)
            exportGateLevelNetlist();
        if (this.compositeGateLevelFlag)
            exportCompositeGateModel();

        // When an LMFF path is set, schematic info and symbol info are both written under it.
        if (this.lmffOutputPath != null) {
            block.exportXMLSchematicInfo(this.lmffOutputPath);
            block.getSymbolLoader().exportXMLSymbolInfo(this.lmffOutputPath);
        }
        if (debugFlag) {
            // The symbol is saved to outDir/<block name>.xml, and exportXMLNetlist then writes the
            // net groups.
            String xmlFile = new StringBuilder().append(outDir).append("/")
                    .append(block.getName()).append(".").append("xml")
                    .toString();
            SymbolHelper symboLoader = block.getSymbolLoader();
            symboLoader.save(block.getSymbol().asKey(), xmlFile);
            exportXMLNetlist();
        }
    }

    /**
     * Hands instanceNet and the block's instances to the symbol first, because the exporter
     * receives only the symbol and the stream.
     */
    private void exportSpiceNetlist() throws LoadSubcktErrorException,
            IOException, ParseException {
        symbol.setInstanceNet(instanceNet);
        symbol.setInstances(block.getInstances());
        File spiceFile = FileUtils.mkfile(outDir, block.getName(),
                "ckt");
        OutputStream spiceStream = new BufferedOutputStream(
                new FileOutputStream(spiceFile));
        SpiceNetlistExporter exporter = new SpiceNetlistExporter(
                this.subcktLoader, keepEmptyInstance);
        exporter.export(symbol, spiceStream);
        spiceStream.close();
    }

    /**
     * Sets up the symbol the same way as the SPICE export, and also passes the collected local
     * wire names to the exporter.
     */
    private void exportGateLevelNetlist() throws LoadSubcktErrorException,
            IOException, ParseException, LoadVerilogModuleErrorException {
        symbol.setInstanceNet(instanceNet);
        symbol.setInstances(block.getInstances());
        File verilogFile = FileUtils.mkfile(outDir, block.getName(),
                "v");
        OutputStream verilogStream = new BufferedOutputStream(
                new FileOutputStream(verilogFile));
        VerilogNetlistExporter exporter = new VerilogNetlistExporter(
                this.verilogModuleLoader, verilogWires, keepEmptyInstance);
        exporter.export(symbol, verilogStream);
        verilogStream.close();
    }

    /**
     * Writes interface groups, then local groups, to one file. Each group's new net is read here,
     * so this must follow processInterfaceNets and processLocalNets.
     */
    private void exportXMLNetlist() throws FileNotFoundException {
        File file = FileUtils.mkfile(outDir, block.getName(), "nets");
        OutputStream os = new FileOutputStream(file);
        os = new BufferedOutputStream(os);

        PrintStream outStream = new PrintStream(os);
        exportXMLNetlist(outStream, block.interfaceNets());
        exportXMLNetlist(outStream, block.localNets());
        outStream.close();
    }

    private static void exportXMLNetlist(PrintStream outStream,
            List<ConnectedNet> list) {
        for (ConnectedNet connectedNet : list) {
            List<Net> nets = connectedNet.getNets();
            Net newnet = connectedNet.getNewnet();
            outStream.printf("<connection name=\"%s\">%n", newnet.fullName());
            for (Net net : nets) {
                // Every net's symbol must be a SymbolReference, or the cast throws
                // ClassCastException; its name and master cell name are written as instName and
                // refName.
                SymbolReference ref = (SymbolReference) net.getSymbol();
                outStream.printf(
                        "    <net name=\"%s\" instName=\"%s\" refName=\"%s\" />%n",
                        net.fullName(), ref.getName(),
                        ref.getMasterCellName());
            }
            outStream.println("</connection>");
        }
    }

    /**
     * POWER and GLOBAL nets keep their full name and take no index. Any other net gets an index
     * from nextName and the bus that symbol.addBus returns for its parent bus; when that bus is
     * not null, the new net is also added to it.
     */
    private Net uniqueNet(Net net) {

        if (net.type() == Net.Type.POWER || net.type() == Net.Type.GLOBAL) {
            return symbol.addNet(net.type(), net.fullName());
        } else {
            int index = nextName(net);
            Bus bus = symbol.addBus(net.parentBus());
            Net newnet = symbol.addNet(net.type(), net.baseName(), index,
                    net.slot(), bus);
            if (bus != null)
                bus.addNet(newnet);
            return newnet;
        }
    }

    /**
     * Like uniqueNet, but TIE nets also keep their full name, and indices come from nextLocalName.
     */
    private Net uniqueLocalNet(Net net) {

        // net type이 POWER,GLOBAL,TIE인 경우 one name, LOCAL, HIER인 경우은
        // 각각 하나의 이름을 가진다.
        if (net.type() == Net.Type.POWER || net.type() == Net.Type.GLOBAL
                || net.type() == Net.Type.TIE) {
            return symbol.addNet(net.type(), net.fullName());
        } else {
            Integer index = nextLocalName(net);
            Bus bus = symbol.addBus(net.parentBus());
            Net newnet = symbol.addNet(net.type(), net.baseName(),
                    index.intValue(), net.slot(), bus);
            if (bus != null)
                bus.addNet(newnet);
            return newnet;
        }

    }

    public Integer nextName(Net net) {
        // A base name counted only once keeps its own index. That index is still recorded as the
        // maximum, so local nets of the same name start after it.
        if (block.getCount(net.baseName()) == 1) {
            Integer index = net.index();
            maxIndexCounter.put(net.baseName(), index);
            return index;
        }

        // Otherwise indices run on from the first net's index, and a negative index starts at 0.
        // For example, three 'A' nets whose first has index 5 get 5, 6 and 7, and maxIndexCounter
        // ends at 7.
        Integer index = indexCounter.get(net.baseName());
        if (index == null)
            index = Math.max(0, net.index());
        else
            index = index + 1;

        Integer max = maxIndexCounter.get(net.baseName());

        if (max == null || max < index)
            maxIndexCounter.put(net.baseName(), index);

        indexCounter.put(net.baseName(), index);
        return index;
    }

    /**
     * Falls back to INCREASE when the block has no index rule, which matches IndexRule's own
     * default for unknown names.
     */
    private IndexRule.Order getOrder(String baseName) {
        if (indexRule != null)
            return indexRule.getOrder(baseName);
        else
            return IndexRule.Order.INCREASE;
    }

    public Integer nextLocalName(Net net) {
        String localName = net.baseName();

        // 해당하는 이름의 count가 존재하지 않으면 해당하는 이름이 없으르로
        Integer localIndex = localNameCounter.get(localName);

        if (localIndex == null) {

            // interface net의 baseName과 동일하게 해당 이름이 존재하는 경우
            if (block.getCount(localName) != 0) {
                localIndex = maxIndexCounter.get(localName);
                assert (localIndex != null);
                if (localIndex == Integer.MIN_VALUE) {
                    localIndex = 0;
                } else {
                    localIndex = localIndex + 1;
                }
            } else {

                // interface net의 baseName과 다르게 해당 이름이 존재하지 않으면서 해당 이름이
                // local
                // net에서 하나만 존재하는 경우
                if (block.getLocalCount(localName) == 1) {
                    return net.index();
                }

                // Several local nets with a name unknown to the interface are numbered 0, 1, 2 and
                // so on.
                localIndex = 0;
            }

        } else {
            localIndex = localIndex.intValue() + 1;
        }

        localNameCounter.put(localName, localIndex);

        return localIndex;
    }

    /*
     * CGM 작업 관련 exportCGMNetlist
     */
    private void exportCompositeGateModel()
            throws IOException, LoadVerilogModuleErrorException,
            ParseException {

        String cellName = block.getName();

        if (cellName.equals("b8hs111hp_128x74x8_pgn_sram_2")) {
            System.out.println("");
        }

        // replace 여부 판단
        String newCellName = this.cgmReplaceMap.get(cellName);

        // cgmReplaceMap is read before any check, so it must be set whenever composite output is
        // enabled. With a replacement, the replacement module's .v file is found on the replace
        // loader's path and copied as the composite output under the new name, and the tree is
        // built from that module.
        if (newCellName != null) {

            File compositeVerilogFile = FileUtils.mkfile(this.outDir,
                    newCellName, "composite.v");

            File f = FileUtils.find(newCellName + "." + "v",
                    this.cgmReplaceModuleLoader.getPath());
            InputStream in = FileUtils.getInputStream(f);
            FileUtils.cat(compositeVerilogFile.getCanonicalPath(), in);

            buildCompositeGateModelTree(newCellName, true);

        } else {

            // Without a replacement, the symbol is exported through the composite loader, with the
            // replace map and replace loader passed on to the exporter, and the tree is built from
            // the symbol's instances.
            File compositeVerilogFile = FileUtils.mkfile(this.outDir,
                    block.getName(), "composite.v");
            symbol.setInstanceNet(instanceNet);
            symbol.setInstances(block.getInstances());

            OutputStream cgmVerilogStream = new BufferedOutputStream(
                    new FileOutputStream(compositeVerilogFile));

            VerilogNetlistExporter exporter = new VerilogNetlistExporter(
                    this.cgmModuleLoader, verilogWires, keepCompositeEmptyInstance, cgmReplaceMap,
                    cgmReplaceModuleLoader);

            exporter.export(symbol, cgmVerilogStream);
            cgmVerilogStream.close();

            buildCompositeGateModelTree(cellName, false);
        }
    }

    /**
     * Reuses the cell's node from the shared store, or creates and stores one. Children come from
     * the replacement module's instances when isComposited is true; otherwise they come from each
     * symbol instance's master cell, swapped for its replacement name when the map has one.
     */
    private void buildCompositeGateModelTree(String cellName,
            boolean isComposited) throws LoadVerilogModuleErrorException,
            IOException {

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
            for (NetlistReference ins : symbol.getInstances().values()) {
                String refName = ins.getMasterCellName();
                if (this.cgmReplaceMap.get(refName) != null)
                    refName = this.cgmReplaceMap.get(refName);
                addCompositeGateModelChild(refName);
            }
        }
    }

    private void addCompositeGateModelChild(String moduleName) {

        // Uses the stored node when one exists; otherwise a new node is attached but not put in
        // the store. addChild is called once per instance, so a module used twice is passed twice.
        ModuleName sIns = cgmModules.get(moduleName);

        if (sIns == null)
            sIns = new ModuleName(moduleName);

        cgmTree.addChild(sIns);
    }

    /**
     * Returns the node of the cell handled by the last composite export, or null before any
     * composite export.
     */
    public ModuleName getCompositeGateModelTree() {
        return cgmTree;
    }

    public void setCompositeVerilogModuleLoader(
            VerilogModuleLoader cgmModuleLoader) {
        this.cgmModuleLoader = cgmModuleLoader;
    }

    public void setCompositeReplaceMap(Map<String, String> cgmReplaceMap) {
        this.cgmReplaceMap = cgmReplaceMap;
    }

    public void setCompositeReplaceModuleLoader(
            VerilogModuleLoader cgmReplaceModuleLoader) {
        this.cgmReplaceModuleLoader = cgmReplaceModuleLoader;
    }

    /**
     * Used only by the composite export; keepEmptyInstance governs the SPICE and gate-level
     * exports.
     */
    public void keepCompositeEmptyInstance(boolean keepEmptyInstance) {
        this.keepCompositeEmptyInstance = keepEmptyInstance;
    }

    /**
     * buildCompositeGateModelTree reads and adds to this map, so it must be set before a composite
     * export.
     */
    public void setCompositeModuleNameStore(Map<String, ModuleName> cgmModules) {
        this.cgmModules = cgmModules;
    }
}
