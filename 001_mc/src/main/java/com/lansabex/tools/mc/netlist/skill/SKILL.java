/*
 * Writes SKILL script text to a print stream: library setup with helper procedures, symbol cell
 * views, schematic instances, interface pins, and wires with labels. The static base directory
 * must be set before construction, because the constructor opens its output file there and
 * createSchematic emits load() calls that point into it. createLib must be written first in a
 * session, since later output calls its CreateSymbolPin, CreateSymbolBox and CreatePin procedures
 * and uses its t_Libname and basic pin variables. Wiring happens in stages: createLocalWire and
 * createXDecPin write single nets at once but only record bus nets in instance maps;
 * createLocalBus and createXdecBus later write one wire per recorded bus. createXdecBus also fills
 * modifiedBusSet, which createPin reads to leave out stub wires for those buses, so it has to run
 * before createPin when both share the set.
 */
package com.lansabex.tools.mc.netlist.skill;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.netlist.Block;
import com.lansabex.tools.mc.netlist.Bus;
import com.lansabex.tools.mc.netlist.Net;
import com.lansabex.tools.mc.netlist.Pin;
import com.lansabex.tools.mc.netlist.Symbol;
import com.lansabex.tools.mc.netlist.SymbolReference;
import com.lansabex.tools.mc.netlist.comparator.SlotComparator;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class is used to create SKILL file
 */
public final class SKILL
{
    /**
     * Destination of all emitted text; close() leaves it open only when it is System.out.
     */
    private PrintStream stream;
    /**
     * Offset between a symbol's outer box and its inner rectangle, and the base length of pin and
     * wire stubs; SPACING is half of it, 62500.
     */
    private static final int DISTANCE = 125000;
    private static final int SPACING = DISTANCE / 2;
    /**
     * Orders expanded bus members by slot before createNetExpression, which merges runs only when
     * consecutive nets step by exactly one slot.
     */
    private static final Comparator<? super Net> slotCmp = new SlotComparator();
    /**
     * Shared by every instance: the constructor builds the output path from it, and
     * createSchematic writes it into each emitted load() path.
     */
    private static String baseDir;
    /**
     * Deferred bus wires keyed by the replacement net's parent bus; createLocalWire keeps only the
     * first entry per bus, and createLocalBus writes them.
     */
    private Map<Bus, BusWire> busMap = new HashMap<Bus, BusWire>();
    /**
     * Original ADDRESS net to its replacement, filled by createXDecPin; getNewnet checks it before
     * the block and netmap lookup.
     */
    private Map<Net, Net> xdecbusMap = new LinkedHashMap<Net, Net>();
    /**
     * Buses of ADDRESS nets waiting for createXdecBus; insertion order keeps the output in the
     * order the nets were seen.
     */
    private Set<Bus> xdecbusSet = new LinkedHashSet<Bus>();
    /**
     * Buses whose nets were folded into an XDEC label expression; createPin emits their interface
     * pins with no wire stub.
     */
    private Set<Bus> modifiedBusSet = new LinkedHashSet<Bus>();

    /**
     * Set base directory. If not set, skill files will not run.
     * @param baseDir
     */
    public static void setBaseDir(String baseDir)
    {
        SKILL.baseDir = baseDir;
    }

    /**
     * Checks whether base directory has set.
     * @return
     */
    public static boolean available()
    {
        // Only checks that a directory was given, not that it exists or can be written.
        if (baseDir != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets print stream.
     * @return
     */
    public PrintStream getPrintStream()
    {
        return this.stream;
    }

    /**
     * Sets print stream.
     * @param printStream
     */
    public void setPrintStream(PrintStream printStream)
    {
        this.stream = printStream;
    }

    /**
     * Creates output file (skill file).
     * @param skillFileName
     * @throws IOException
     */
    public SKILL(String skillFileName) throws IOException
    {
        // Creates or truncates the file; if it cannot be opened, PrintStream throws
        // FileNotFoundException, a subclass of the declared IOException.
        PrintStream skillFile =
                new PrintStream(baseDir + "/" + skillFileName);
        this.stream = skillFile;
    }

    /**
     * Create a Library in Cadence database
     * @param libName
     */
    public void createLib(String libName)
    {
        this.stream.printf(";-----------------Library: %s --------------\n",
                libName);
        // Later cell view calls in createSymbol and createSchematicCellView open their views in
        // the library named by this global.
        this.stream.printf("t_Libname = \"%s\"\n", libName);
        // The library is created only when ddGetObj finds none, so running the script again reuses
        // an existing library.
        this.stream.print("unless(ddGetObj(t_Libname) dbCreateLib(t_Libname))\n");
        // Opens the basic cells read-only; the circle is the pin master inside CreateSymbolPin,
        // and the two pin ids are what createPin passes as d_BasicPinId.
        this.stream.print("d_BasicCircleId = dbOpenCellViewByType(\"basic\" \"circle\" \"symbol\" \"\" \"r\")\n");
        this.stream.print("d_BasicIOPinId = dbOpenCellViewByType( \"basic\" \"iopin\" \"symbolr\" \"\" \"r\")\n");
        this.stream.print("d_BasicIPinId = dbOpenCellViewByType( \"basic\" \"ipin\" \"symbol\" \"\" \"r\")\n");
        // Places a symbol pin at l_Point1 and its glued label at l_Point2; b_Line draws a line
        // between the two, and createSymbol passes nil only for NONE-edge pins.
        this.stream.print("procedure(CreateSymbolPin(d_CellViewId t_Name t_Direction l_Point1 l_Point2 t_Justification t_Orientation b_Line)\n");
        this.stream.print("  let((d_PinId d_LabelId)\n");
        this.stream
                .print("    d_PinId = schCreateSymbolPin(d_CellViewId d_BasicCircleId t_Name t_Direction l_Point1 t_Orientation)\n");
        this.stream
                .print("    d_LabelId = schCreateSymbolLabel(d_CellViewId l_Point2 \"pin name\" t_Name t_Justification t_Orientation \"stick\" 0.06 \"normalLabel\")\n");
        this.stream.print("    if(b_Line \n");
        this.stream
                .print("       schCreateSymbolShape(d_CellViewId \"line\" \"solid\" list(l_Point1 l_Point2))\n");
        this.stream.print("    );if\n");
        this.stream.print("    schGlueLabel(d_LabelId d_PinId)\n");
        this.stream.print("  );let\n");
        this.stream.print(");procedure\n");
        // Argument order matches createSymbol: instance box from the origin to l_Point1, inner
        // rectangle from l_Point2 to l_Point3, and the cell name label at l_Point4.
        this.stream
                .print("procedure(CreateSymbolBox(d_CellViewId l_Point1 l_Point2 l_Point3 l_Point4)\n");
        this.stream
                .print("    schCreateInstBox(d_CellViewId list(0.0:0.0 l_Point1))\n");
        this.stream
                .print("    schCreateSymbolShape(d_CellViewId \"rectangle\" \"outline\" list(l_Point2 l_Point3))\n");
        this.stream
                .print("    schCreateSymbolLabel(d_CellViewId l_Point4 \"logical label\" \"[@cellName]\" \"lowerCenter\" \"R0\" \"stick\" 0.05 \"NLPLabel\")\n");
        this.stream.print(");procedure\n");
        // The schematic pin goes at l_Point2; when b_Wire is t, a wire from l_Point1 (the pin
        // position) to l_Point2 forms the stub.
        this.stream
                .print("procedure(CreatePin(d_CellViewId d_BasicPinId t_Name t_Direction l_Point1 l_Point2 t_Orientation b_Wire)\n");
        this.stream
                .print("    schCreatePin(d_CellViewId d_BasicPinId t_Name t_Direction nil l_Point2 t_Orientation)\n");
        this.stream.print("    if(b_Wire\n");
        this.stream
                .print("      schCreateWire(d_CellViewId \"route\" \"full\" list(l_Point1 l_Point2) 0.0625 0.0625 0.0)\n");
        this.stream.print("    );if\n");
        this.stream.print(");procedure\n");
    }

    /**
     * Creates predefined cell list.
     * @param list
     */
    public void createPredefinedCellList(Collection<String> list)
    {
        this.stream
                .print(";-----------------Initialize or Reset the flag for list of cell\n");
        // Each flag is reset to nil here, set to t at the end of the symbol script, and tested by
        // the unless() guard in createSchematic, so a subcell script loads once per run.
        for (String cell : list) {
            this.stream.printf("__%s_LOADED__ = nil\n", cell.toUpperCase());
        }
    }

    /**
     * Creates symbol.
     * @param symbol
     */
    public void createSymbol(Symbol symbol)
    {
        this.stream.printf("printf(\"Creating symbol ... %s\\n\")\n",
                symbol.getName());
        this.stream.printf(
                ";-----------------Symbol: %s --------------\n",
                symbol.getName());
        // The symbol name becomes part of the variable d_<name>SmbId, which the box, pin and save
        // lines below and schCreateInst in createSchematicFloorplan all refer to.
        String sSmbId =
                "d_%sSmbId = dbOpenCellViewByType(t_Libname \"%s\" \"symbol\" \"schematicSymbol\" \"w\")\n";
        this.stream.printf(sSmbId, symbol.getName(), symbol.getName());
        String sSymbolBox =
                "CreateSymbolBox(d_%sSmbId %f:%f %f:%f %f:%f %f:%f)\n";
        // Example: location (0,0), width 1000000, height 750000 gives outer corner
        // (1000000,750000), inner rectangle (125000,125000) to (875000,625000), and label centre
        // (500000,375000).
        Point ptUROutBox = new Point(symbol.getLocation().getX() +
                symbol.getWidth(), symbol.getLocation().getY() +
                symbol.getHeight());
        Point ptLL =
                new Point(symbol.getLocation().getX() + DISTANCE,
                        symbol.getLocation().getY() + DISTANCE);
        Point ptUR =
                new Point(ptUROutBox.getX() - DISTANCE, ptUROutBox.getY() -
                        DISTANCE);
        Point ptCenter =
                new Point(symbol.getLocation().getX() + symbol.getWidth() / 2,
                        symbol.getLocation().getY() + symbol.getHeight() / 2);
        this.stream.printf(sSymbolBox, symbol.getName(), ptUROutBox.realX(),
                ptUROutBox.realY(), ptLL.realX(), ptLL.realY(), ptUR
                        .realX(), ptUR.realY(), ptCenter.realX(), ptCenter.realY());
        // A bus yields pins only for the first member net found; later members are skipped and the
        // pins are named by the bus's full name.
        Set<Bus> busset = new HashSet<Bus>();
        String direction = "inputOutput";
        String orientation = "R0";
        String justification = "centerLeft";
        String sCreatePin =
                "CreateSymbolPin(d_%sSmbId \"%s\" \"%s\" %f:%f %f:%f \"%s\" \"%s\" %s)\n";
        for (Net net : symbol.getNets()) {
            String netName = net.fullName();
            if (net.parentBus() != null) {
                Bus bus = net.parentBus();
                if (busset.contains(bus))
                    continue;
                netName = net.parentBus().fullName();
                busset.add(bus);
            }
            // Draws a line from pin to label unless a NONE-edge pin sets it to nil.
            String line = "t";
            for (Pin pin : net.getPins()) {
                Point pt = new Point();
                // The label point is the pin projected onto the inner rectangle: a BOTTOM pin at
                // (300000,0) with inner lower-left y 125000 gets its label at (300000,125000); a
                // NONE pin keeps its label on the pin itself.
                switch (pin.edge()) {
                    case BOTTOM:
                        direction = "inputOutput";
                        justification = "centerLeft";
                        orientation = "R90";
                        pt.setLocation(pin.location().getX(), ptLL.getY());
                        break;
                    case LEFT:
                        direction = "inputOutput";
                        justification = "centerLeft";
                        orientation = "R0";
                        pt.setLocation(ptLL.getX(), pin.location().getY());
                        break;
                    case TOP:
                        direction = "inputOutput";
                        justification = "centerRight";
                        orientation = "R90";
                        pt.setLocation(pin.location().getX(), ptUR.getY());
                        break;
                    case RIGHT:
                        direction = "inputOutput";
                        justification = "centerRight";
                        orientation = "R0";
                        pt.setLocation(ptUR.getX(), pin.location().getY());
                        break;
                    case NONE:
                        justification = "centerRight";
                        orientation = "R90";
                        direction = "input";
                        line = "nil";
                        pt.setLocation(pin.location());
                }
                this.stream.printf(sCreatePin, symbol.getName(), netName,
                        direction, pin.location().realX(), pin.location().realY(),
                        pt.realX(), pt.realY(), justification, orientation,
                        line);
            }
        }
        // The symbol is saved before its loaded flag is set to t.
        String dbSave = "dbSave(d_%sSmbId)\n";
        this.stream.printf(dbSave, symbol.getName());
        this.stream.printf(
                ";---------------- END %s------------------\n",
                symbol.getName());
        this.stream.printf("printf(\"Done %s symbol.\\n\")\n", symbol.getName());
        this.stream.printf("__%s_LOADED__ = t\n", symbol.getName()
                .toUpperCase());
    }

    /**
     * Creates schematic block with instances without netlist.
     * @param netlist
     */
    public void createSchematicFloorplan(Block netlist)
    {
        this.stream.printf(
                ";-----------------Schematic: %s --------------\n", netlist.getName());
        // Declares d_<name>SchId, which every instance, wire, pin and save line for this block
        // refers to.
        createSchematicCellView(netlist.getName());
        Collection<SymbolReference> instances = netlist.getInstances().values();
        String sSch =
                "schCreateInst(d_%sSchId d_%sSmbId \"%s\" list(%f %f) \"%s\")\n";
        for (SymbolReference instance : instances) {
            Size size =
                    new Size(instance.getSize().getWidth(), instance.getSize()
                            .getHeight());
            // The rotation converts the instance location and size into the origin passed to
            // schCreateInst.
            Point pt =
                    instance.getRotation().getInstanceOrigin(
                            instance.getLocation(), size);
            // Refers to the master's d_<master>SmbId, so the master's symbol script must run
            // first; createSchematic loads the subcells before calling this. The rotation is
            // printed as the orientation string.
            this.stream.printf(sSch, netlist.getName(), instance
                    .getMasterCellName(), instance.getName(), pt.realX(), pt.realY(), instance
                    .getRotation());
        }
    }

    private void createSchematicCellView(String name)
    {
        String sCellViewSch =
                "d_%sSchId = dbOpenCellViewByType(t_Libname \"%s\" \"schematic\" \"schematic\" \"w\")\n";
        this.stream.printf(sCellViewSch, name, name);
    }

    /**
     * Creates all pins from given symbol.
     * @param symbol
     */
    public void createPin(Symbol symbol)
    {
        this.stream
                .printf(
                        ";-----------------Create pin interface: %s --------------\n",
                        symbol.getName());
        // Same bus handling as in createSymbol: one pin set per bus, named after the bus.
        Set<Bus> busset = new HashSet<Bus>();
        // Stacks NONE-edge POWER pins in a column at x -DISTANCE: the first at y -500000, the next
        // at -625000, and so on.
        int nPower = 0;
        for (Net net : symbol.getNets()) {
            String netName = net.fullName();
            String bWire = "t";
            if (net.parentBus() != null) {
                Bus bus = net.parentBus();
                if (busset.contains(bus))
                    continue;
                netName = net.parentBus().fullName();
                busset.add(bus);
                // Buses already folded into an XDEC expression get no wire stub.
                if (this.modifiedBusSet.contains(bus))
                    bWire = "nil";
            }
            String direction = "inputOutput";
            String orientation = "R0";
            String dPinId = "d_BasicIOPinId";
            // CreatePin(d_CellViewId d_BasicPinId t_Name t_Direction l_Point1 l_Point2 t_Orientation b_Wire)
            String dPin =
                    "CreatePin(d_%sSchId %s \"%s\" \"%s\" %f:%f %f:%f \"%s\" %s)\n";
            for (Pin pin : net.getPins()) {
                // The point is moved 1.5*DISTANCE (187500) outward from the pin's edge, and
                // CreatePin places the pin there with a wire back to the pin location.
                Point pt = pin.location().getLocation();
                switch (pin.edge()) {
                    case BOTTOM:
                        orientation = "R90";
                        pt.translate(0, -DISTANCE * 3 / 2);
                        break;
                    case LEFT:
                        orientation = "R0";
                        pt.translate(-DISTANCE * 3 / 2, 0);
                        break;
                    case TOP:
                        orientation = "R270";
                        pt.translate(0, DISTANCE * 3 / 2);
                        break;
                    case RIGHT:
                        orientation = "R180";
                        pt.translate(DISTANCE * 3 / 2, 0);
                        break;
                    // An unplaced pin becomes an input pin from the ipin master with no wire;
                    // GROUND and other types keep the point at the pin location.
                    case NONE:
                        orientation = "R0";
                        direction = "input";
                        dPinId = "d_BasicIPinId";
                        bWire = "nil";
                        switch (net.type()) {
                            case POWER:
                                pt.setLocation(-DISTANCE, -DISTANCE * 4 -
                                        DISTANCE * nPower);
                                ++nPower;
                                break;
                            case GROUND:
                                break;
                        }
                }
                this.stream.printf(dPin, symbol.getName(), dPinId, netName,
                        direction, pin.location().realX(), pin.location().realY(),
                        pt.realX(), pt.realY(), orientation, bWire);
            }
        }
    }

    /**
     * Creates "XDEC" pins.
     * @param cellName
     * @param newnet
     * @param net
     */
    public void createXDecPin(String cellName, Net newnet, Net net)
    {
        // Only ADDRESS nets are handled; a single net gets its floating wire at once, while a bus
        // member is recorded and written later by createXdecBus. The net must have at least one
        // pin.
        if (net.type() == Net.Type.ADDRESS) {
            if (net.parentBus() == null) {
                createWire(cellName, newnet, net.getPins().get(0), true);
            } else {
                this.xdecbusMap.put(net, newnet);
                this.xdecbusSet.add(net.parentBus());
            }
        }
    }

    /**
     * Creates local wires.
     * @param cellName
     * @param newnet
     * @param list
     */
    public void createLocalWire(String cellName, Net newnet, List<Net> list)
    {
        // Only the first non-ADDRESS net in the list is used, because of the break; its first pin
        // anchors the wire, labelled with the replacement net's name.
        for (Net net : list) {
            if (net.type() == Net.Type.ADDRESS)
                continue;
            if (net.parentBus() == null) {
                createWire(cellName, newnet, net.getPins().get(0), checkFloating(list));
            } else if (!this.busMap.containsKey(newnet.parentBus())) {
                BusWire wire =
                        new BusWire(newnet, net.getPins().get(0), checkFloating(list));
                this.busMap.put(newnet.parentBus(), wire);
            }
            break;
        }
    }

    /**
     * Creates local bus wires.
     * @param cellName
     */
    public void createLocalBus(String cellName)
    {
        // Must run after every createLocalWire call, because it writes only the bus wires recorded
        // so far, each labelled with the bus's full name.
        for (BusWire wire : this.busMap.values()) {
            createWire(cellName, wire.net.getSymbol(), wire.pin, wire.wireName(),
                    wire.floating);
        }
    }

    /**
     * Creates XDEC bus wires (schematic).
     * @param cellName
     * @param block
     * @param netmap
     */
    public void createXdecBus(String cellName, Block block,
            Map<List<Net>, Net> netmap)
    {
        // For each recorded bus, the wire starts at the first pin of its lowest-slot member and
        // carries a compressed label for all members, drawn as a floating zigzag.
        for (Bus bus : this.xdecbusSet) {
            List<Net> nets = bus.expand();
            Collections.sort(nets, slotCmp);
            Net net = nets.get(0);
            Net newnet = getNewnet(net, block, netmap);
            String wireExpr =
                    createNetExpression(nets, block, netmap);
            assert newnet != null;
            createWire(cellName, newnet.getSymbol(), net.getPins().get(0),
                    wireExpr, true, true);
        }
    }

    /**
     * Builds a comma-separated label from the replacement of each net, taken in slot order.
     * Repeated full names become <*count>name, and nets whose slots rise by one become
     * base<lo:hi>. Example: replacements A, A, C (C not at A's slot plus one) give "<*2>A,C".
     * Replacement buses met after the first net are added to modifiedBusSet.
     */
    private String createNetExpression(List<Net> nets, Block block,
            Map<List<Net>, Net> netmap)
    {
        StringBuffer s = new StringBuffer();
        Net newnet = null;
        Iterator<Net> itr = nets.iterator();
        Net prevNet = getNewnet(itr.next(), block, netmap);
        int count = 1;
        int lowerBound = prevNet.index();
        int upperBound = prevNet.index();
        int slot = prevNet.slot();
        // state tells whether the current run is repeats of one net (false) or consecutive slots
        // (true); switch_state tells whether the run has more than one element.
        boolean state = false; // false: net, true: bus
        boolean switch_state = false;
        while (itr.hasNext()) {
            Net net = itr.next();
            newnet = getNewnet(net, block, netmap);
            if (newnet.parentBus() != null) {
                this.modifiedBusSet.add(newnet.parentBus());
            }
            // Same net again: extend the repeat count, and write the run if this is the last net.
            if (newnet.fullName().equals(prevNet.fullName())) {
                state = false;
                switch_state = true;
                ++count;
                if (!itr.hasNext()) {
                    s.append(makeNetExpr(count, newnet));
                }
            } else if (newnet.slot() == (slot + 1)) {
                state = true;
                switch_state = true;
                upperBound = newnet.index();
                slot = newnet.slot();
                if (!itr.hasNext()) {
                    s.append(makeBusExpr(lowerBound, upperBound, newnet));
                }
            } else {
                if (switch_state) {
                    if (!state) {
                        s.append(makeNetExpr(count, prevNet));
                        count = 1;
                    } else {
                        s.append(makeBusExpr(lowerBound, upperBound, prevNet));
                    }
                } else {
                    s.append(makeNetExpr(count, prevNet));
                }
                prevNet = newnet;
                slot = newnet.slot();
                lowerBound = newnet.index();
                upperBound = newnet.index();
                s.append(",");
                if (!itr.hasNext()) {
                    s.append(makeNetExpr(1, newnet));
                }
                switch_state = false;
            }
        }
        return s.toString();
    }

    private String makeNetExpr(int count, Net prevNet)
    {
        // A count of 3 for net X gives "<*3>" followed by X's full name; a count of 1 falls back
        // to the net's toString.
        if (count > 1) {
            return String.format("<*%d>%s", count, prevNet.fullName());
        }
        return prevNet.toString();
    }

    private String makeBusExpr(int lowerBound, int upperBound, Net prevNet)
    {
        // Differing bounds give base name plus <lo:hi>; equal bounds fall back to the net's
        // toString.
        if (lowerBound != upperBound) {
            return String.format("%s<%d:%d>", prevNet.baseName(),
                    lowerBound, upperBound);
        }
        return prevNet.toString();
    }

    /**
     * Replacements recorded by createXDecPin win; otherwise the result is netmap's entry for
     * whatever the block reports as connected to the net, or null if there is none.
     */
    private Net getNewnet(Net net, Block block, Map<List<Net>, Net> netmap)
    {
        Net retval = this.xdecbusMap.get(net);
        if (retval != null)
            return retval;
        return netmap.get(block.getConnectedNet(net));
    }

    /**
     * A list of zero or one nets counts as floating. Otherwise later nets are checked in order: an
     * ADDRESS net returns true, and a pin exactly at the first net's first location returns false
     * (those pins touch, so only a label is placed). If neither is found, the result is true.
     */
    private boolean checkFloating(List<Net> list)
    {
        if (list.size() <= 1)
            return true;
        Iterator<Net> itr = list.iterator();
        Net first = itr.next();
        Point pt = first.firstLocation();
        while (itr.hasNext()) {
            Net net = itr.next();
            if (net.type() == Net.Type.ADDRESS)
                // this net connected to address pin
                return true;
            for (Pin pin : net.getPins()) {
                if (pt.equals(pin.location()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Labels the wire with the replacement net's full name and uses that net's symbol for the
     * interface check.
     */
    private void createWire(String cellName, Net newnet, Pin pin, boolean floating)
    {
        createWire(cellName, newnet.getSymbol(), pin, newnet.fullName(), floating);
    }

    /**
     * Draws a straight wire, not a zigzag.
     */
    private void createWire(String cellName, Symbol symbol, Pin pin,
            String label, boolean floating)
    {
        createWire(cellName, symbol, pin, label, floating, false);
    }

    /**
     * The wire starts at pin location pt. A straight floating wire runs DISTANCE outward to pt1,
     * with the label there. A zigzag runs SPACING out, SPACING sideways, then out to 3*DISTANCE,
     * with the label at pt3. Example for a BOTTOM pin at (1000000,0): points (1000000,-62500),
     * (1062500,-62500), (1062500,-375000). A wire that is not floating is only a label at the pin,
     * tied to nil.
     */
    private void createWire(String cellName, Symbol symbol, Pin pin,
            String label, boolean floating, boolean zigzac)
    {
        Point pt = pin.location();

        Point pt1 = pin.location().getLocation();
        Point pt2 = pin.location().getLocation();
        Point pt3 = pin.location().getLocation();

        String lWire;
        if (zigzac)
            lWire =
                    "l_Wire = schCreateWire(d_%sSchId \"draw\" \"flight\" list(%f:%f %f:%f %f:%f %f:%f) 0.0625 0.0625 0.0)\n";
        else
            lWire =
                    "l_Wire = schCreateWire(d_%sSchId \"draw\" \"flight\" list(%f:%f %f:%f) 0.0625 0.0625 0.0)\n";
        // schCreateWire returns a list; its first element is the wire the label is attached to.
        String dWire = "d_Wire = car(l_Wire)\n";
        String dLabel =
                "d_Label = schCreateWireLabel(d_%sSchId %s %f:%f \"%s\" \"%s\" \"%s\" \"stick\" 0.0625 nil)\n";

        String dWireId = "nil";
        String orientation = "R0";
        String justification = "lowerCenter";
        // Interface pins of the symbol switch the label's justification so it sits away from the
        // pin. A NONE edge matches no case, so the points stay on the pin with R0 and lowerCenter.
        switch (pin.edge()) {
            case BOTTOM:
                orientation = "R90";
                if (pin.isInterface(symbol))
                    justification = "centerRight";
                if (floating) {
                    if (zigzac) {
                        pt1.translate(0, -SPACING);
                        pt2.translate(SPACING, -SPACING);
                        pt3.translate(SPACING, -DISTANCE*3);
                    } else
                        pt1.translate(0, -DISTANCE);
                }
                break;
            case LEFT:
                orientation = "R0";
                if (pin.isInterface(symbol))
                    justification = "centerRight";
                if (floating) {
                    if (zigzac) {
                        pt1.translate(-SPACING, 0);
                        pt2.translate(-SPACING, SPACING);
                        pt3.translate(-DISTANCE*3, SPACING);
                    } else
                        pt1.translate(-DISTANCE, 0);
                }
                break;
            case TOP:
                orientation = "R90";
                if (pin.isInterface(symbol))
                    justification = "centerLeft";
                if (floating) {
                    if (zigzac) {
                        pt1.translate(0, SPACING);
                        pt2.translate(SPACING, SPACING);
                        pt3.translate(SPACING, DISTANCE*3);
                    } else
                        pt1.translate(0, DISTANCE);
                }
                break;
            case RIGHT:
                orientation = "R0";
                if (pin.isInterface(symbol))
                    justification = "centerLeft";
                if (floating) {
                    if (zigzac) {
                        pt1.translate(SPACING, 0);
                        pt2.translate(SPACING, SPACING);
                        pt3.translate(DISTANCE*3, SPACING);
                    } else
                        pt1.translate(DISTANCE, 0);
                }
                break;
        }
        if (floating) {
            if (zigzac) {
                this.stream.printf(lWire, cellName, pt.realX(), pt.realY(),
                        pt1.realX(), pt1.realY(), pt2.realX(), pt2.realY(), pt3.realX(),
                        pt3.realY());
            } else {
                this.stream.printf(lWire, cellName, pt.realX(), pt.realY(),
                        pt1.realX(), pt1.realY());
                // The straight wire's end point is where the label goes.
                pt3 = pt1;
            }
            this.stream.print(dWire);
            dWireId = "d_Wire";
            this.stream.printf(dLabel, cellName, dWireId, pt3.realX(),
                    pt3.realY(), label, justification, orientation);
        } else {
            this.stream.printf(dLabel, cellName, dWireId, pt.realX(), pt.realY(),
                    label, justification, orientation);
        }
    }

    /**
     * Creates schematic.
     * @param netlist
     */
    public void createSchematic(Block netlist)
    {
        this.stream.printf("printf(\"Creating ... %s\\n\")\n", netlist.getName());
        this.stream
                .printf(";-----------------Load subcells--------------\n");
        String sLoad = "load(\"%s/%s%s.il\")\n";
        String sfLoad =
                "printf(\"load(\\\"%s/%s%s.il\\\")\\n\")\n";
        // Emits at most one guarded load per master cell; the echoed printf shows the load, and
        // the unless() skips it when that cell's loaded flag is already t.
        Set<String> loadSet = new HashSet<String>();
        for (SymbolReference inst : netlist.getInstances().values()) {
            if (!loadSet.contains(inst.getMasterCellName())) {
                this.stream.printf(sfLoad, baseDir, inst.getMasterCellName(), "");
                this.stream.printf("unless(__%s_LOADED__\n",
                        inst.getMasterCellName().toUpperCase());
                this.stream.printf(sLoad, baseDir, inst.getMasterCellName(), "");
                this.stream.print(")\n");
                loadSet.add(inst.getMasterCellName());
            }
        }

        // Instances are placed only after all subcell symbols have been loaded.
        createSchematicFloorplan(netlist);

        this.stream
                .printf(";Create wire connection for XDEC and local connection%s\n",
                        netlist.getName());
        // The wire and pin scripts, named <name>_wire.il and <name>_pin.il in baseDir, refer to
        // d_<name>SchId, so they are loaded after the cell view is opened and before the save.
        this.stream.printf(sfLoad, baseDir, netlist.getName(), "_wire");
        this.stream.printf(sLoad, baseDir, netlist.getName(), "_wire");

        this.stream.printf(";Create pin interface%s\n", netlist.getName());
        this.stream.printf(sfLoad, baseDir, netlist.getName(), "_pin");
        this.stream.printf(sLoad, baseDir, netlist.getName(), "_pin");

        String dbSave = "dbSave(d_%sSchId)\n";
        this.stream.printf(dbSave, netlist.getName());

        this.stream.printf(";Create Symbol%s\n", netlist.getName());
        // The block's own symbol script is loaded after the schematic is saved.
        this.stream.printf(sfLoad, baseDir, netlist.getName(), "_symbol");
        this.stream.printf(sLoad, baseDir, netlist.getName(), "_symbol");

        this.stream.printf(
                ";---------------- END %s------------------\n",
                netlist.getName());
        this.stream.printf("printf(\"Done %s.\\n\")\n", netlist.getName());
    }

    /**
     * Closes output file.
     */
    public void close()
    {
        // A stream given through setPrintStream is closed here too, unless it is System.out.
        if (this.stream != System.out) {
            this.stream.close();
        }
    }

    /**
     * Gets bus that has modified bus set.
     * @return
     */
    public Set<Bus> modifiedBusSet()
    {
        // Returns the live set, so callers see later additions and their changes affect createPin.
        return this.modifiedBusSet;
    }

    /**
     * Set modified bus set. 
     * @param modBusSet
     */
    public void setModifiedBusSet(Set<Bus> modBusSet)
    {
        // Passing another writer's set shares it, so buses folded by that writer's createXdecBus
        // also lose their stubs in this writer's createPin.
        this.modifiedBusSet = modBusSet;
    }

    /**
     * Wire data held by createLocalWire until createLocalBus writes it: the replacement net, the
     * pin the wire starts from, and whether it floats.
     */
    private static class BusWire
    {
        Net net;
        Pin pin;
        boolean floating;

        BusWire(Net net, Pin pin, boolean floating)
        {
            this.net = net;
            this.pin = pin;
            this.floating = floating;
        }

        /**
         * The label is the full name of the replacement net's parent bus, so the net must belong
         * to a bus.
         */
        String wireName()
        {
            return this.net.parentBus().fullName();
        }
    }

}
