package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.netlist.comparator.NetComparator;
import com.lansabex.tools.mc.netlist.comparator.PinComparator;
import com.lansabex.tools.mc.netlist.exception.DuplicateInstanceNameException;
import com.lansabex.tools.mc.netlist.exception.EmptyFirstInstanceException;
import com.lansabex.tools.mc.netlist.exception.UnsuccessLoadSymbolException;
import com.lansabex.tools.mc.netlist.exception.XDecIndexOutOfBoundException;
import com.lansabex.tools.mc.netlist.exception.XDecNoSuchIndexElementException;
import com.lansabex.tools.mc.netlist.helper.SymbolHelper;
import com.lansabex.tools.mc.netlist.xdec.XDecDefinition;
import com.lansabex.tools.mc.netlist.xdec.XDecOutOfConnectionNumberException;
import com.lansabex.tools.mc.netlist.xdec.XDecRule;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.Messages;
import com.lansabex.tools.mc.util.concurrent.AbstractCell;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A schematic of the logical MFF, the netlist twin of layout/Cell: its rows of
 * instances are placed side by side, the nets whose pins meet are joined, the
 * XDEC rules applied, and its own symbol is made for the blocks that place it.
 */
public class Block extends AbstractCell<Block> {

    // two instance pins that meet: pin is the later placed one
    private static class Touch {
        final Pin pin;
        final Net other;

        Touch(Pin pin, Net other) {
            this.pin = pin;
            this.other = other;
        }
    }

    private List<List<Instance>> rows = new ArrayList<List<Instance>>();
    private Map<String, SymbolReference> instances = new LinkedHashMap<String, SymbolReference>();
    private Map<Net, List<Net>> connectedNets = new LinkedHashMap<Net, List<Net>>();
    private PinSet pinset = new PinSet();
    private List<Touch> touches = new ArrayList<Touch>();
    private List<Net> xdecNets = new ArrayList<Net>();
    private List<ConnectedNet> interfaceNets = new ArrayList<ConnectedNet>();
    private List<ConnectedNet> localNets = new ArrayList<ConnectedNet>();
    private Map<Edge, Map<String, List<String>>> interfaceMap;

    private Symbol symbol;
    private SymbolHelper symbolLoader;
    private BlockBuilder blockBuilder;
    private BusBitCharacters busBitCharacters = BusBitCharacters.NONE;
    private List<XDecDefinition> xdecDefinition = new ArrayList<XDecDefinition>();

    private Counter<String> baseNameCounter = new Counter<String>();
    private Counter<String> localNameCounter = new Counter<String>();
    private Comparator<Net> netComparator;

    private List<Rename> renames = new ArrayList<Rename>();
    private List<Remove> removes = new ArrayList<Remove>();
    private IndexRule indexRule;

    public Block(String name) {
        super(name);
    }

    @Override
    public final void execute() {
        Logger.logger.info(Messages.getMessage("info.process.cell", name));
        try {
            checkReady();
            addInstances();
            autoConnectPowerGround();
            xdecConnection();
            symbol = new Symbol(name, "symbol");
            symbol.setBusBitCharacters(busBitCharacters);
            symbol.setSize(size());
            updateConnectedNets();
            symbolLoader.addSymbol(symbol);
            blockBuilder.build();
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.logger.error(e.getMessage());
            if (Logger.logger.isDebugEnable()) {
                Logger.logger.debug(e);
            }
        }
    }

    private void checkReady() {
        if (symbolLoader == null) {
            throw new IllegalStateException("The SymbolHelper was not initialized yet");
        } else if (blockBuilder == null) {
            throw new IllegalStateException("The BlockBuilder was not initialized yet");
        }
    }

    // rows from the bottom up, each instance on top of the one below it in its column
    private void addInstances() throws EmptyFirstInstanceException, UnsuccessLoadSymbolException,
            DuplicateInstanceNameException {
        if (rows.get(0).get(0).isEmpty()) {
            throw new EmptyFirstInstanceException(name);
        }
        final List<Point> lastRowLocation = new ArrayList<Point>();
        int lastX = 0;
        for (List<Instance> row : rows) {
            int lastY = 0;
            for (int c = 0; c < row.size(); c++) {
                if (lastRowLocation.size() == c) {
                    lastRowLocation.add(new Point(-1, -1));
                }
                if (row.get(c).isEmpty()) {
                    continue;
                }
                if (lastRowLocation.get(c).getX() >= 0) {
                    lastX = lastRowLocation.get(c).getX();
                    lastY = lastRowLocation.get(c).getY();
                }
                final Size size = addInstance(row.get(c), new Point(lastX, lastY));
                lastRowLocation.get(c).setLocation(lastX, lastY + size.getHeight());
                lastX += size.getWidth();
            }
        }
    }

    private Size addInstance(final Instance inst, final Point location) throws UnsuccessLoadSymbolException,
            DuplicateInstanceNameException {
        final int rws = inst.getRows();
        final int columns = inst.getColumns();
        final Symbol master = loadSymbol(inst);

        final Rotation rotation = inst.getRotation();
        final Point origin = master.getLocation();
        final Size size = master.getSize();
        final Size newSize = rotation.transform(size);
        final int width = newSize.getWidth();
        final int height = newSize.getHeight();

        for (int r = 0; r < rws; r++) {
            for (int c = 0; c < columns; c++) {
                String instName = inst.instName();
                if ((rws > 1) || (columns > 1)) {
                    instName += "_" + r + "_" + c;
                }
                final SymbolReference ref = new SymbolReference(instName, inst.getSymbolCellName(), rotation);
                final Point newLoc = location.add(width * c, height * r);
                ref.setLocation(newLoc);
                ref.setSize(newSize);
                ref.setBusBitCharacters(master.busBitCharacters());
                addInstance(ref);

                for (final Net net : master.getNets()) {
                    final Net instNet = ref.addNet(net);
                    addNet(instNet);
                    for (final Pin pin : net.getPins()) {
                        Point pt = pin.location().subtract(origin.getX(), origin.getY());
                        pt = rotation.transform(pt, size);
                        pt.translate(newLoc.getX(), newLoc.getY());
                        addPin(instNet.addPin(pt));
                    }
                }
            }
        }
        return new Size(columns * width, rws * height);
    }

    private Symbol loadSymbol(final Instance inst) throws UnsuccessLoadSymbolException {
        try {
            return symbolLoader.getSymbol(inst.getSymbolCellName(), inst.getSymbolViewName());
        } catch (RuntimeException e) {
            throw new UnsuccessLoadSymbolException(String.format(
                    "Could not load the %s view of symbol %s for instance %s in block %s",
                    inst.getSymbolViewName(), inst.getSymbolCellName(), inst.instName(), name));
        }
    }

    private void addInstance(final SymbolReference instance) throws DuplicateInstanceNameException {
        if (instances.containsKey(instance.getName())) {
            throw new DuplicateInstanceNameException(instance.getName());
        }
        instances.put(instance.getName(), instance);
    }

    private void addNet(final Net net) {
        final List<Net> nets = new ArrayList<Net>();
        nets.add(net);
        connectedNets.put(net, nets);
    }

    // an edge pin joins the net of the pin already at its point and slot
    private void addPin(final Pin pin) {
        if (pin.edge() == Edge.NONE) {
            return;
        }
        final Net net = pin.getNet();
        final Net other = pinset.get(pin.location(), net.slot());
        if (other == null) {
            pinset.put(pin.location(), net.slot(), net);
            return;
        }
        addConnection(other, net);
        touches.add(new Touch(pin, other));
        if (Logger.logger.isDebugEnable()) {
            Logger.logger.debug("%s is connected with %s", other, pin);
        }
    }

    private void addConnection(final Net first, final Net second) {
        final List<Net> firstNets = connectedNets.get(first);
        final List<Net> secondNets = connectedNets.get(second);
        if (firstNets == secondNets) {
            return;
        }
        firstNets.addAll(secondNets);
        for (final Net net : secondNets) {
            connectedNets.put(net, firstNets);
        }
    }

    private void autoConnectPowerGround() {
        final Map<String, Net> firstNets = new HashMap<String, Net>();
        for (final Net net : new ArrayList<Net>(connectedNets.keySet())) {
            final String netName = net.fullName();
            if (Constants.POWER_GROUND_SET.contains(netName)) {
                if (firstNets.containsKey(netName)) {
                    addConnection(firstNets.get(netName), net);
                } else {
                    firstNets.put(netName, net);
                }
            }
        }
    }

    public final void addXDEC(XDecDefinition xdec) {
        xdecDefinition.add(xdec);
    }

    private void xdecConnection() throws XDecIndexOutOfBoundException, XDecOutOfConnectionNumberException,
            XDecNoSuchIndexElementException {
        for (final XDecDefinition xdec : xdecDefinition) {
            final List<String> elements = xdec.getElements();
            for (final XDecRule xdecRule : xdec.getConnections()) {
                if (xdecRule.getStartIndex() >= elements.size()) {
                    continue;
                }
                for (final Integer index : xdecRule.listIndex(elements.size())) {
                    final SymbolReference instance = instances.get(elements.get(index));
                    if (instance == null) {
                        throw new XDecNoSuchIndexElementException(elements.get(index));
                    }
                    xdecConnection(xdecRule, instance);
                }
            }
        }
    }

    // joins the xdec pin of the instance to the net of its address pin
    private void xdecConnection(final XDecRule xdecRule, final SymbolReference instance) {
        final Net pinNet = instance.getNet(xdecRule.getXdecPin());
        if (pinNet == null) {
            Logger.logger.warn(String.format("Xdec pin %s not found in instance %s(%s) in block %s",
                    xdecRule.getXdecPin(), instance.getName(), instance.getMasterCellName(), name));
            return;
        }
        pinNet.changeType(Net.Type.XDEC);
        final Net addressNet = instance.getNet(xdecRule.getAddressPin());
        if (addressNet == null) {
            Logger.logger.warn(String.format("Address pin %s not found in instance %s(%s) in block %s",
                    xdecRule.getAddressPin(), instance.getName(), instance.getMasterCellName(), name));
            return;
        }
        addressNet.changeType(Net.Type.ADDRESS);
        addConnection(pinNet, addressNet);
        xdecNets.add(pinNet);
    }

    private Size size() {
        int width = 0, height = 0;
        for (SymbolReference instance : instances.values()) {
            width = Math.max(width, instance.getX() + instance.getWidth());
            height = Math.max(height, instance.getY() + instance.getHeight());
        }
        return new Size(width, height);
    }

    // a joined net is an interface net when one of its pins lies on the block's edge
    private void updateConnectedNets() {
        final PinComparator pinComparator = new PinComparator(symbol.getLocation(), symbol.getSize());
        netComparator = new NetComparator(pinComparator);
        for (final List<Net> nets : new LinkedHashSet<List<Net>>(connectedNets.values())) {
            final Set<Point> pins = new LinkedHashSet<Point>();
            for (final Net net : nets) {
                Collections.sort(net.getPins(), pinComparator);
                for (final Pin pin : net.getPins()) {
                    if (pin.isInterface(symbol)) {
                        pins.add(pin.location());
                    }
                }
            }
            Collections.sort(nets, netComparator);
            final ConnectedNet cn = new ConnectedNet(nets, new ArrayList<Point>(pins));
            if (cn.hasPinInterface()) {
                baseNameCounter.count(nets.get(0).baseName());
                interfaceNets.add(cn);
            } else {
                localNameCounter.count(nets.get(0).baseName());
                localNets.add(cn);
            }
        }
    }

    private Edge edge(final Point pt) {
        if (pt.getY() == 0) {
            return Edge.BOTTOM;
        } else if (pt.getY() == symbol.getHeight()) {
            return Edge.TOP;
        } else if (pt.getX() == 0) {
            return Edge.LEFT;
        }
        return Edge.RIGHT;
    }

    /**
     * The interface pins per edge of the block: instance name to the list
     * pinName, newName, pinName, newName... Made once, from the named
     * interface nets.
     */
    public Map<Edge, Map<String, List<String>>> getInterfaceMap() {
        if (interfaceMap != null) {
            return interfaceMap;
        }
        interfaceMap = new EnumMap<Edge, Map<String, List<String>>>(Edge.class);
        for (final ConnectedNet cn : interfaceNets) {
            for (final Net net : cn.getNets()) {
                for (final Pin pin : net.getPins()) {
                    if (!pin.isInterface(symbol)) {
                        continue;
                    }
                    final Edge edge = edge(pin.location());
                    if (interfaceMap.get(edge) == null) {
                        interfaceMap.put(edge, new LinkedHashMap<String, List<String>>());
                    }
                    final String instName = net.getSymbol().getName();
                    if (interfaceMap.get(edge).get(instName) == null) {
                        interfaceMap.get(edge).put(instName, new ArrayList<String>());
                    }
                    interfaceMap.get(edge).get(instName).add(net.fullName());
                    interfaceMap.get(edge).get(instName).add(cn.getNewnet().fullName());
                }
            }
        }
        return interfaceMap;
    }

    private static String xml(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes dir/name.schematic.xml for CPSG: the instances by row and column,
     * the pins where abutting instances meet, the pins joined by XDEC rules and
     * the interface pins per edge.
     */
    public void exportXMLSchematicInfo(final String dir) throws IOException {
        final Map<Net, Net> newnets = new HashMap<Net, Net>();
        final List<ConnectedNet> all = new ArrayList<ConnectedNet>(interfaceNets);
        all.addAll(localNets);
        for (final ConnectedNet cn : all) {
            for (final Net net : cn.getNets()) {
                newnets.put(net, cn.getNewnet());
            }
        }

        final PrintStream out = new PrintStream(new FileOutputStream(FileUtils.mkfile(dir, name, "schematic.xml")),
                false, "UTF-8");
        out.printf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<schematic cellName=\"%s\">%n", xml(name));
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < rows.get(r).size(); c++) {
                final Instance inst = rows.get(r).get(c);
                if (!inst.isEmpty()) {
                    out.printf("  <instance name=\"%s\" master=\"%s\" orient=\"%s\" row=\"%d\" column=\"%d\"/>%n",
                            xml(inst.instName()), xml(inst.getSymbolCellName()), inst.getRotation(), r, c);
                }
            }
        }

        // each pair from the left or lower instance
        final Map<String, List<String>> connections = new LinkedHashMap<String, List<String>>();
        for (final Touch touch : touches) {
            final Edge edge = touch.pin.edge();
            final boolean otherFirst = (edge == Edge.LEFT) || (edge == Edge.BOTTOM);
            final Net first = otherFirst ? touch.other : touch.pin.getNet();
            final Net second = otherFirst ? touch.pin.getNet() : touch.other;
            final String key = String.format("  <connection inst=\"%s\" adjInst=\"%s\" direction=\"%s\">",
                    xml(first.getSymbol().getName()), xml(second.getSymbol().getName()),
                    (edge == Edge.LEFT) || (edge == Edge.RIGHT) ? "horizontal" : "vertical");
            if (connections.get(key) == null) {
                connections.put(key, new ArrayList<String>());
            }
            connections.get(key).add(String.format("    <pin name=\"%s\" adjPin=\"%s\" net=\"%s\"/>",
                    xml(first.fullName()), xml(second.fullName()), xml(newnets.get(first).fullName())));
        }
        for (final Map.Entry<String, List<String>> e : connections.entrySet()) {
            out.println(e.getKey());
            for (final String pin : e.getValue()) {
                out.println(pin);
            }
            out.println("  </connection>");
        }

        for (final Net net : xdecNets) {
            out.printf("  <xdec inst=\"%s\" pin=\"%s\" net=\"%s\"/>%n", xml(net.getSymbol().getName()),
                    xml(net.fullName()), xml(newnets.get(net).fullName()));
        }

        for (final Map.Entry<Edge, Map<String, List<String>>> e : getInterfaceMap().entrySet()) {
            final StringBuilder pins = new StringBuilder();
            for (final Map.Entry<String, List<String>> inst : e.getValue().entrySet()) {
                for (int i = 0; i < inst.getValue().size() / 2; i++) {
                    pins.append(String.format("    <pin inst=\"%s\" name=\"%s\" newName=\"%s\"/>%n",
                            xml(inst.getKey()), xml(inst.getValue().get(2 * i)),
                            xml(inst.getValue().get(2 * i + 1))));
                }
            }
            if (pins.length() > 0) {
                out.printf("  <interface edge=\"%s\">%n%s  </interface>%n", e.getKey().name().toLowerCase(), pins);
            }
        }
        out.println("</schematic>");
        out.close();
    }

    public final List<List<Instance>> getRows() {
        return rows;
    }

    public final Map<String, SymbolReference> getInstances() {
        return instances;
    }

    public List<Net> getConnectedNet(Net net) {
        return connectedNets.get(net);
    }

    public final List<ConnectedNet> interfaceNets() {
        return interfaceNets;
    }

    public final List<ConnectedNet> localNets() {
        return localNets;
    }

    public final int getCount(final String baseName) {
        return baseNameCounter.get(baseName);
    }

    public int getLocalCount(String localName) {
        return localNameCounter.get(localName);
    }

    public final Comparator<Net> getNetComparator() {
        return netComparator;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public SymbolHelper getSymbolLoader() {
        return symbolLoader;
    }

    public void setSymbolLoader(SymbolHelper symbolLoader) {
        this.symbolLoader = symbolLoader;
    }

    public BlockBuilder getBlockBuilder() {
        return blockBuilder;
    }

    public void setBlockBuilder(BlockBuilder blockBuilder) {
        this.blockBuilder = blockBuilder;
    }

    public void setBusBitCharacters(final BusBitCharacters busBitCharacters) {
        this.busBitCharacters = busBitCharacters;
    }

    public IndexRule getIndexRule() {
        return indexRule;
    }

    public void setIndexRule(final IndexRule indexRule) {
        this.indexRule = indexRule;
    }

    public List<Rename> renameList() {
        return renames;
    }

    public List<Remove> removeList() {
        return removes;
    }

    public void setRenameList(List<Rename> renameList) {
        this.renames = renameList;
    }

    public void setRemoveList(List<Remove> removeList) {
        this.removes = removeList;
    }
}
