/*
 * Assembles a layout cell from a floorplan table of leaf-cell instances, works out which instance
 * nets connect, and keeps flattened views of its sub-cell hierarchy. execute() runs a fixed
 * sequence: place the instances, where each instance net starts in its own group and groups merge
 * when edge pins abut; join power and ground nets that share a name; apply the XDEC pin-to-address
 * rules; size the cell; split the net groups into interface and local nets; then let the
 * CellBuilder build and register the result with the GDSLeafCellLoader. Connectivity lives in
 * connectedNets, which maps every net to a shared NetInfo group, and a merge repoints every member
 * of the absorbed group. FlattenInfo objects keyed by level hold the instances seen after
 * expanding sub-cells that many times, each level built from the one before, with instances
 * renamed by their grid position.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.gds.GDSLeafCellLoader;
import com.lansabex.tools.mc.gds.LoadLeafCellErrorException;
import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.gds.dao.Sref;
import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.comparator.NetComparator;
import com.lansabex.tools.mc.layout.comparator.PinComparator;
import com.lansabex.tools.mc.layout.exception.DuplicateInstanceNameException;
import com.lansabex.tools.mc.layout.exception.EmptyFirstInstanceException;
import com.lansabex.tools.mc.layout.exception.NoSuchNetException;
import com.lansabex.tools.mc.layout.exception.XDecIndexOutOfBoundException;
import com.lansabex.tools.mc.layout.exception.XDecNoSuchIndexElementException;
import com.lansabex.tools.mc.layout.floorplan.FloorplanTable;
import com.lansabex.tools.mc.layout.floorplan.TableCell;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;
import com.lansabex.tools.mc.layout.xdec.XDecDefinition;
import com.lansabex.tools.mc.layout.xdec.XDecGeometry;
import com.lansabex.tools.mc.layout.xdec.XDecMarker;
import com.lansabex.tools.mc.layout.xdec.XDecOutOfConnectionNumberException;
import com.lansabex.tools.mc.layout.xdec.XDecRule;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.Messages;
import com.lansabex.tools.mc.util.MultiMap;
import com.lansabex.tools.mc.util.concurrent.AbstractCell;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each Cell holds its own placement, net groups and flatten levels. The results filled in by
 * execute() are only usable if it returned without an exception, because execute() logs failures
 * and swallows them.
 */
public class Cell extends AbstractCell<Cell> {
    /**
     * Flatten information
     *
     */
    public class FlattenInfo {

        /**
         * Depth of sub-cell expansion this object describes. Level 0 is the cell's own placed
         * instances; level n is what remains after sub-cells are replaced by their contents n
         * times.
         */
        private int level;
        /**
         * Keyed by cell name and looked up through an instance's refName(), so a sub-cell
         * registered later under the same name replaces the earlier one.
         */
        private Map<String, Cell> subCells = new HashMap<String, Cell>();
        // parent instance name, orgInstanceName, newInstanceName
        private Map<String, Map<String, String>> subInstanceNames = new HashMap<String, Map<String, String>>();

        /**
         * Sorted distinct y coordinates of horizontal grid lines, including the cell's top edge.
         * An empty list means not yet computed, and the getters then fill it lazily.
         */
        private List<Integer> rowPositions = new ArrayList<Integer>();
        /**
         * Sorted distinct x coordinates of vertical grid lines, including the cell's right edge,
         * filled together with rowPositions.
         */
        private List<Integer> colPositions = new ArrayList<Integer>();
        /**
         * Location index. A second instance with the same lower-left point overwrites the first
         * here, while the name index keeps both.
         */
        private Map<Point, LeafCellReference> lInstances = new HashMap<Point, LeafCellReference>();
        /**
         * Name index in insertion order. flattenFloorplan walks it, so iteration order decides
         * which names getUniqueName hands out.
         */
        private LinkedHashMap<String, LeafCellReference> nInstances = new LinkedHashMap<String, LeafCellReference>();
        /**
         * Instance name to grid-based name, filled by reNameIns(). getFlattenInfo treats an empty
         * map as "renames not computed yet".
         */
        private Map<String, String> renames = new HashMap<String, String>();

        public FlattenInfo(int level) {
            this.level = level;
        }

        /**
         * Names each instance whose lower-left corner sits exactly on a grid crossing "inst_<row
         * index>_<column index>". For example, with rows [0,10,20] and columns [0,5], an instance
         * at (5,10) becomes inst_1_1. An instance whose corner is off the grid gets no entry, and
         * getNewInsName returns null for it.
         */
        public void reNameIns() {
            List<Integer> rowPositions = getRowPositions();
            List<Integer> colPositions = getColPositions();
            for (int i = 0; i < rowPositions.size(); i++) {
                for (int j = 0; j < colPositions.size(); j++) {
                    Point p = new Point(colPositions.get(j), rowPositions.get(i));
                    LeafCellReference lc = lInstances.get(p);
                    if (lc != null) {
                        String newInsName = "inst_" + i + "_" + j;
                        renames.put(lc.getName(), newInsName);
                    }
                }
            }
        }

        /**
         * Null is ignored so that callers can pass the result of a failed sub-cell lookup
         * unchecked.
         */
        public void addSubCell(Cell cell) {
            if (cell == null) {
                return;
            }
            subCells.put(cell.name, cell);
        }

        /**
         * With R0 at the origin this returns the stored list itself, not a copy, so changes made
         * by the caller alter this level's grid.
         */
        public List<Integer> getRowPositions() {
            return getRowPositions(Rotation.R0, new Point(0, 0));
        }

        /**
         * Stored as given, with no sorting or copying; reNameIns and the other getters assume it
         * is sorted ascending.
         */
        public void setRowPositions(List<Integer> rowPositions) {
            this.rowPositions = rowPositions;
        }

        public List<Integer> getColPositions() {
            return getColumnPositions(Rotation.R0, new Point(0, 0));
        }

        public void setColPositions(List<Integer> colPositions) {
            this.colPositions = colPositions;
        }

        /**
         * Returns null for an unknown name or for an instance that does not sit on a grid
         * crossing.
         */
        public String getNewInsName(String insName) {
            return renames.get(insName);
        }

        /**
         * Copies one instance into this level at an already transformed location. The name is made
         * unique against the names present so far; the size and rotation are combined with the
         * parent's rotation only when the instance came from inside a sub-cell. The new name is
         * recorded under the parent instance's name so that getInstanceName can translate
         * hierarchical names.
         */
        private void addInstance(LeafCellReference parentInst, LeafCellReference orgSubInst, Point location, Rotation parentRotation) throws DuplicateInstanceNameException {
            String name = CommonUtils.getUniqueName(orgSubInst.getName(),new HashSet<String>(nInstances.keySet()));
            Rotation nRo = orgSubInst.getRotation();
            // When orgSubInst is parentInst itself, the instance is being kept unexpanded and its
            // rotation is already in this cell's frame; adding parentRotation again would rotate
            // it twice.
            if (orgSubInst != parentInst) {
                nRo = nRo.plus(parentRotation);
            }
            LeafCellReference nLcr = new LeafCellReference(name, orgSubInst.refName(), nRo);
            // A sub-cell instance's size is rotated by the parent rotation so that width and
            // height swap for 90 and 270 degree placements.
            Size nSz = orgSubInst != parentInst ? parentRotation.transform(orgSubInst.getSize()) : orgSubInst.getSize();
            nLcr.setLocation(location);
            nLcr.setSize(nSz);

            // The check runs before any map is updated, so a failure leaves this level unchanged.
            if (nInstances.containsKey(nLcr.getName())) {
                throw new DuplicateInstanceNameException(nLcr.getName());
            }
            nInstances.put(name, nLcr);
            lInstances.put(location, nLcr);
            // store instance name map
            Map<String, String> subInsts = subInstanceNames.get(parentInst.getName());
            if (subInsts == null) {
                subInsts = new HashMap<String, String>();
                subInstanceNames.put(parentInst.getName(), subInsts);
            }
            subInsts.put(orgSubInst.getName(), nLcr.getName());
        }

        public Cell getSubCell(String cellName) {
            return subCells.get(cellName);
        }

        public Collection<Cell> getAllSubCells() {
            return subCells.values();
        }

        public Set<String> getAllSubCellNames() {
            return subCells.keySet();
        }

        public int getLevel() {
            return level;
        }

        /**
         * Returns null if the parent instance was never recorded at this level or had no
         * sub-instance of that name.
         */
        public String getInstanceName(String parentInstName, String orgInstName) {
            Map<String, String> subInsts = subInstanceNames.get(parentInstName);
            return subInsts == null ? null : subInsts.get(orgInstName);
        }

        public LeafCellReference getInstance(Point loc) {
            return lInstances.get(loc);
        }

        public LeafCellReference getInstance(String instName) {
            return nInstances.get(instName);
        }

        public Set<String> getInstanceNames() {
            return nInstances.keySet();
        }

        public Set<Point> getInstanceLocations() {
            return lInstances.keySet();
        }

        /**
         * Maps each instance's lower-left point into a parent frame where this cell is rotated by
         * r inside its own size and then moved to offset. Each corner is turned into a centre, the
         * centre is rotated, and a corner is recovered with the rotated size. For the identity
         * placement the live location map is returned uncopied.
         */
        public Map<Point, LeafCellReference> transformInstances(Point offset, Rotation r) {
            if (offset.equals(new Point(0, 0)) && r.equals(Rotation.R0)) {
                return lInstances;
            }
            // Coordinates are scaled by 10 before halving sizes so that odd dimensions keep their
            // half unit. A width of 5 becomes 50, whose half 25 is exact, where 5 / 2 would give
            // 2; the result is divided by 10 again afterwards.
            Size tsz = new Size(leafcell.getWidth() * 10, leafcell.getHeight() * 10);
            Map<Point, LeafCellReference> newLocations = new HashMap<Point, LeafCellReference>();
            for (Point ll : lInstances.keySet()) {
                LeafCellReference lcr = lInstances.get(ll);
                Size sz = new Size(lcr.getWidth() * 10, lcr.getHeight() * 10);
                Point location = new Point(ll.getX() * 10,ll.getY() * 10);
                Point center = new Point(location.getX() + sz.getWidth() / 2, location.getY()
                        + sz.getHeight() / 2);
                // The centre is rotated inside the whole cell's scaled size, because the instance
                // moves within its parent's outline.
                Point nCenter = r.transform(center, tsz);
                Size nSz = r.transform(sz);
                // Half of the rotated size is subtracted, since a 90 degree turn swaps which half
                // belongs to width and which to height.
                Point nlc = nCenter.subtract(nSz.getWidth() / 2, nSz.getHeight() / 2);
                // Integer division back to layout units truncates any remaining fraction.
                nlc = new Point(nlc.getX() / 10, nlc.getY() / 10);
                nlc.translate(offset.getX(), offset.getY());
                newLocations.put(nlc, lcr);
            }
            return newLocations;
        }

        /**
         * Builds the grid from the enclosing cell's unflattened instances and its leaf-cell
         * outline. It only runs while rowPositions is empty, so a grid set by flattenFloorplan or
         * a setter is never replaced. leafcell must already exist, so this needs execute() to have
         * run first.
         */
        private void storeRowColLocations() {
            if (rowPositions.size() != 0) {
                return;
            }
            Set<Integer> rows = new HashSet<Integer>();
            Set<Integer> cols = new HashSet<Integer>();
            // With no instances, 0 is added so the grid still spans from the origin to the
            // outline.
            if (nInstances.size() == 0) {
                rows.add(0);
                cols.add(0);
            }
            // Each instance's lower-left corner contributes one row line and one column line; the
            // top and right of the cell close the grid.
            for (LeafCell ins : instances.values()) {
                Point loc = ins.getLocation();
                cols.add(loc.getX());
                rows.add(loc.getY());
            }
            rows.add(leafcell.getHeight());
            cols.add(leafcell.getWidth());
            List<Integer> rowLst = new ArrayList<Integer>(rows);
            List<Integer> colLst = new ArrayList<Integer>(cols);
            Collections.sort(rowLst);
            Collections.sort(colLst);
            rowPositions = rowLst;
            colPositions = colLst;
        }

        /**
         * Returns row coordinates as seen after placing this cell with rotation r at nLocation.
         * For 90 and 270 degrees the old columns become the new rows. The output keeps the order
         * of the source list and is not re-sorted; flattenFloorplan sorts after merging.
         */
        public List<Integer> getRowPositions(Rotation r, Point nLocation) {
            if (rowPositions.size() == 0) {
                storeRowColLocations();
            }
            if (r.equals(Rotation.R0) && nLocation.equals(new Point(0, 0))) {
                return rowPositions;
            }
            // An angle that is an odd multiple of 90 swaps the axes. For example, 90 / 90 % 2 = 1
            // swaps, while 180 / 90 % 2 = 0 does not.
            boolean isSwapped = r.getAngle() / 90 % 2 != 0;
            List<Integer> curLocations = isSwapped ? colPositions : rowPositions;
            List<Integer> nRows = new ArrayList<Integer>();
            for (int i = 0; i < curLocations.size(); i++) {
                Point p = isSwapped ? new Point(curLocations.get(i), 0) : new Point(0,
                        curLocations.get(i));
                // Each line is represented by one point on the axis, rotated inside the cell
                // outline and then translated, and only the resulting y is kept.
                p = r.transform(p, leafcell.getSize());
                p.translate(nLocation.getX(), nLocation.getY());
                nRows.add(p.getY());
            }
            return nRows;
        }

        /**
         * Column counterpart of getRowPositions: rows become columns under a swapping rotation,
         * and the transformed x of each axis point is kept.
         */
        public List<Integer> getColumnPositions(Rotation r, Point nLocation) {
            if (colPositions.size() == 0) {
                storeRowColLocations();
            }
            if (r.equals(Rotation.R0) && nLocation.equals(new Point(0, 0))) {
                return colPositions;
            }

            boolean isSwapped = r.getAngle() / 90 % 2 != 0;
            List<Integer> curLocations = isSwapped ? rowPositions : colPositions;
            List<Integer> nCols = new ArrayList<Integer>();
            for (int i = 0; i < curLocations.size(); i++) {
                Point p = isSwapped ? new Point(0, curLocations.get(i)) : new Point(
                        curLocations.get(i), 0);
                p = r.transform(p, leafcell.getSize());
                p.translate(nLocation.getX(), nLocation.getY());
                nCols.add(p.getX());
            }
            return nCols;
        }
    }

    /**
     * Level number to flattened view. Level 0 is created in the constructor and filled by
     * addInstance; deeper levels are only stored when they expanded something.
     */
    Map<Integer, FlattenInfo> flattens = new HashMap<Integer, FlattenInfo>();
    /**
     * Stays -1 until flattenFloorplan finds a level with nothing left to expand. It then records
     * the last level that did change, and getFlattenInfo clamps higher levels to it.
     */
    private int flatternLevelMax = -1;

    // instances in unflattened
    private Map<String, LeafCellReference> instances = new LinkedHashMap<String, LeafCellReference>();
    /**
     * Spatial index of placed instances and edge pins; addPin queries it for pins that may abut.
     */
    private final Intersection intersection = new Intersection();
    /**
     * Every registered net maps to the NetInfo of its connected group. Nets in one group share the
     * same NetInfo object, which is how addConnection detects that they are already joined.
     */
    private Map<Net, NetInfo> connectedNets = new HashMap<Net, NetInfo>();
    /**
     * Groups that contain at least one pin on the finished cell's boundary, filled by
     * updateConnectedNets.
     */
    private List<ConnectedNet> interfaceNets = new ArrayList<ConnectedNet>();
    /**
     * Groups with no interface pin, filled by updateConnectedNets.
     */
    private List<ConnectedNet> localNets = new ArrayList<ConnectedNet>();
    private LeafCell leafcell;
    private GDSLeafCellLoader leafcellLoader;
    private CellBuilder cellBuilder;

    private BusBitCharacters busBitCharacters = BusBitCharacters.NONE;
    private FloorplanTable floorplanTable;
    private List<XDecDefinition> xdecDefinition = new ArrayList<XDecDefinition>();

    /**
     * Counts base names of interface nets, read back through getCount.
     */
    private Counter<String> baseNameCounter = new Counter<String>();
    /**
     * Counts base names of local nets, read back through getLocalCount.
     */
    private Counter<String> localNameCounter = new Counter<String>();

    private Comparator<Net> netComparator;
    private Comparator<Pin> pinComparator;

    private List<Rename> renames = new ArrayList<Rename>();
    private List<Remove> removes = new ArrayList<Remove>();
    private List<ReIndex> reIndexes = new ArrayList<ReIndex>();
    /**
     * Counts full names of interface nets, read back through getNetCount.
     */
    private Counter<String> netNameCounter = new Counter<String>();

    private IndexRule indexRule;

    private boolean changeWarning;

    /**
     * Level 0 is created here so that addInstance and addSubCell can write into flattens.get(0)
     * without a null check.
     */
    public Cell(String name, final FloorplanTable floorplanTable) {
        super(name);
        this.floorplanTable = floorplanTable;
        FlattenInfo flInfo = new FlattenInfo(0);
        flattens.put(0, flInfo);
    }

    public FloorplanTable getFloorplanTable() {
        return floorplanTable;
    }

    public IndexRule getIndexRule() {
        return indexRule;
    }

    public GDSLeafCellLoader getLeafcellLoader() {
        return leafcellLoader;
    }

    public void setLeafcellLoader(GDSLeafCellLoader leafcellLoader) {
        this.leafcellLoader = leafcellLoader;
    }

    public CellBuilder getCellBuilder() {
        return cellBuilder;
    }

    public void setCellBuilder(CellBuilder cellBuilder) {
        this.cellBuilder = cellBuilder;
    }

    public final BusBitCharacters getBusBitCharacters() {
        return busBitCharacters;
    }

    public LeafCell getLeafCell() {
        return leafcell;
    }

    /**
     * Footprint of a whole instance array: the leaf size rotated once, then multiplied by the
     * column and row counts. An empty instance is 0 by 0.
     */
    private Size sizeInstance(final Instance instance) throws Exception {
        if (instance.isEmpty()) {
            return new Size(0, 0);
        }

        final Rotation rotation = instance.getRotation();
        final LeafCell s = leafcellLoader.getLeafCell(instance.getCellName());
        final Size size = rotation.transform(s.getSize());
        return new Size(size.getWidth() * instance.getColumns(), size.getHeight()
                * instance.getRows());
    }

    @Override
    public final void execute() {
        Logger.logger.info(Messages.getMessage("info.process.cell", name));
        try {
            // Fails fast if the loader or builder is missing, before any instance state changes.
            checkReady();
            // Placement must come first, since the power/ground, XDEC and net steps all work on
            // the nets it registers.
            addInstances(floorplanTable, new Point(0, 0));
            autoConnectPowerGround();
            xdecConnection();
            // The size is computed after every instance is placed and is measured from the origin.
            final Size size = this.size();
            leafcell = new LeafCell(name, new Point(0, 0), size, busBitCharacters);
            leafcell.setChangeWarning(changeWarning);
            leafcell.setBlockages(blockages);
            // Must follow the creation of leafcell, because the pin and net comparators and the
            // interface test read its location and size.
            updateConnectedNets();
            cellBuilder.build();
            leafcellLoader.addLeafCell(leafcell);
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.logger.error(e.getMessage());
            if (Logger.logger.isDebugEnable()) {
                Logger.logger.debug(e);
            }
        }
    }

    /**
     * IllegalStateException is unchecked, so execute()'s catch still logs it.
     */
    private void checkReady() {
        if (leafcellLoader == null) {
            throw new IllegalStateException("The LeafCellLoader was not initialized yet");
        } else if (cellBuilder == null) {
            throw new IllegalStateException("The CellBuilder was not initialized yet");
        }
    }

    public final void addXDEC(XDecDefinition xdec) {
        xdecDefinition.add(xdec);
    }

    /**
     * Rules are applied in the order the definitions were added or set.
     */
    private void xdecConnection() throws NoSuchNetException, XDecIndexOutOfBoundException,
        XDecOutOfConnectionNumberException, XDecNoSuchIndexElementException {
        for (XDecDefinition xdec : xdecDefinition) {
            xdecConnection0(xdec);
        }
    }

    private void xdecConnection0(XDecDefinition xdec) throws NoSuchNetException,
        XDecIndexOutOfBoundException, XDecOutOfConnectionNumberException,
        XDecNoSuchIndexElementException {
        final List<String> elements = xdec.getElements();
        final List<XDecRule> connections = xdec.getConnections();
        for (final XDecRule xdecRule : connections) {
            // A rule that starts beyond the element list is skipped silently instead of failing.
            if (xdecRule.getStartIndex() >= elements.size()) {
                continue;
            }
            // listIndex receives the element count and returns positions into elements; each
            // element name must match a placed instance name.
            final List<Integer> listIndex = xdecRule.listIndex(elements.size());
            for (final Integer index : listIndex) {
                // Looks up the unflattened instances, so element names refer to names given in
                // addInstance, such as the _r_c suffixed array names.
                final LeafCellReference instance = instances.get(elements.get(index));
                if (instance == null) {
                    throw new XDecNoSuchIndexElementException(elements.get(index));
                }
                xdecConnection1(xdecRule, instance);
            }
        }
    }
    
    /**
     * GDS via references collected by XDEC connections when the builder's GDS flag is on, in
     * instance-placed coordinates.
     */
    private List<Sref> xdecVia = new ArrayList<Sref>();
    /**
     * Metal boundaries joining XDEC vias to address markers, already offset by the instance
     * location.
     */
    private List<Boundary> xdecMetal = new ArrayList<Boundary>();
    /**
     * Controls only the warning-level messages for missing XDEC or address pins; the debug
     * messages are logged either way.
     */
    private boolean xdecWarning = true;
    /**
     * Leaf-cell blockages moved into this cell's coordinates, handed to the leaf cell in
     * execute().
     */
    private List<Blockage> blockages = new ArrayList<Blockage>();

    public List<Sref> getXdecVia() {
        return xdecVia;
    }

    public List<Boundary> getXdecMetal() {
        return xdecMetal;
    }

    /**
     * Marks the instance's XDEC pin net and address pin net with their types and then merges their
     * connection groups. If either pin is missing it logs and returns before connecting anything.
     * With the GDS flag on it also emits vias and a joining metal shape.
     */
    private void xdecConnection1(final XDecRule xdecRule, final LeafCellReference instance) {
        final String xdecPin = xdecRule.getXdecPin();
        final Net pinNet = searchNet(instance, xdecPin);
        if (pinNet == null) {
        	if (xdecWarning) {
        		Logger.logger.warn(String.format(
        				"Xdec pin %s not found  in instance %s(%s) in cell %s", xdecPin,
        				instance.refName(), instance.getName(),  name));
        	}
        	Logger.logger.debug(String.format(
        			"Xdec pin %s not found  in instance %s in cell %s", xdecPin,
        			instance.refName(), name));
        	return;
        }
        // The type is changed before the address pin is checked, so a missing address pin still
        // leaves the XDEC net retyped.
        pinNet.changeType(Net.Type.XDEC);
        final String addressPin = xdecRule.getAddressPin();
        final Net addressNet = searchNet(instance, addressPin);
        if (addressNet == null) {
        	if (xdecWarning) {
        		Logger.logger.warn(String.format(
        				"Address pin %s not found in instance %s in cell %s", addressPin,
        				instance.refName(), name));
        	}
			Logger.logger.debug(String.format(
					"Address pin %s not found in instance %s in cell %s", addressPin,
					instance.refName(), name));
			return;
        }
        addressNet.changeType(Net.Type.ADDRESS);
        
        // Geometry is only produced for GDS output; the logical connection below is made in both
        // modes.
        if (cellBuilder.isGdsFlag()) {
            final List<XDecGeometry> xgVias =
                    instance.getXdecVia2(xdecPin, addressPin);
            if (xgVias != null) {
                // Via points from getXdecVia2 are relative to the instance, so the instance's
                // lower-left is added.
                final Point pt2 = instance.getLocation();
                for (XDecGeometry xgVia : xgVias) {
                    Point ptVia = xgVia.getPoint();
                    int viaX = pt2.getX() + ptVia.getX();
                    int viaY = pt2.getY() + ptVia.getY();
                    // The via is placed unmirrored, at magnification 1 and angle 0, so only its
                    // position changes per instance.
                    Sref viaSref = new Sref(xdecRule.getVia(), false, false, false, 1.0, 0.0, viaX, viaY);
                    xdecVia.add(viaSref);
                    }
                final LayerName metal = xdecRule.getMetal();
                if (metal != null) {
                    XDecMarker xm = instance.getXdecMarker(addressPin);
                    if (xm != null) {
                        // The metal run is drawn from the first via's rectangle to the address
                        // marker.
                        XDecGeometry xg = xgVias.get(0);
                        Rectangle rect1 = xg.getRectangle();
                        Rectangle rect2 = xm.getRectangle();
                        Rectangle rect = getMetalRect(rect1, rect2, xdecRule.getLineEnd());
                        // getMetalRect works in instance coordinates; both corners are shifted by
                        // the instance location afterwards.
                        rect = new Rectangle(rect.getLowerLeft().add(pt2), rect.getUpperRight().add(pt2));
                        LayerMap lm = cellBuilder.getLayerMap();
                        Layer layer = lm.getLayer(metal, LayerPurpose.drawing);
                        int[] xy = rect.toXY();
                        Boundary b = new Boundary(layer.getStreamNumber(), layer.getDataType(), xy);
                        xdecMetal.add(b);
                    }
                }
            } else {
                // Even when no via position is found, the nets are still connected below; only the
                // geometry is missing.
                final String msg =
                        String.format(
                                "No position found to drop VIA for connection [%s, %s] in instance %s(%s)",
                                xdecPin, addressPin, instance.getName(), instance.refName());
                Logger.logger.error(msg);
            }
        }
        // Dummy pins are used so that the pin-based addConnection can merge the two nets' groups.
        addConnection(pinNet.mkDummyPin(), addressNet.mkDummyPin());
    }

    /**
     * Returns the bounding box of the two rectangles, extended by lineEnd past one end. They must
     * share a left edge (a vertical run) or a bottom edge (a horizontal run). For example, with
     * rect1 (0,10)-(2,12), rect2 (0,0)-(2,2) and lineEnd converting to e, the result is
     * (0,0)-(2,12+e). With rect1 (0,0)-(2,2) and rect2 (0,10)-(2,12), it is (0,-e)-(2,12). In both
     * traced cases the extension is on rect1's side.
     */
    private Rectangle getMetalRect(Rectangle rect1, Rectangle rect2, BigDecimal lineEnd) {
        int left = CommonUtils.minX(rect1.getLowerLeft(), rect2.getLowerLeft());
        int bottom = CommonUtils.minY(rect1.getLowerLeft(), rect2.getLowerLeft());
        int right = CommonUtils.maxX(rect1.getUpperRight(), rect2.getUpperRight());
        int top = CommonUtils.maxY(rect1.getUpperRight(), rect2.getUpperRight());
        // A shared lower-left x is the test for vertical alignment, and it is checked before the
        // horizontal case.
        if (rect1.getLLX() == rect2.getLLX()) { // vertical
            if (rect1.getURY() > rect2.getLLY()) {
                return new Rectangle(left, bottom, right, top + CommonUtils.toGdsInt(lineEnd));
            } else if (rect1.getLLY() < rect2.getURY()) {
                return new Rectangle(left, bottom - CommonUtils.toGdsInt(lineEnd), right, top);
            } else {
                throw new IllegalArgumentException(
                        "The rectangle to connect two net must horizontal or veritcal");
            }
        } else if (rect1.getLLY() == rect2.getLLY()) {
            if (rect1.getURX() > rect2.getLLX()) {
                return new Rectangle(left, bottom, right + CommonUtils.toGdsInt(lineEnd), top);
            } else if (rect1.getLLX() < rect2.getURX()) {
                return new Rectangle(left - CommonUtils.toGdsInt(lineEnd), bottom, right, top);
            } else {
                throw new IllegalArgumentException(
                        "The rectangle to connect two net must horizontal or veritcal");
            }
        } else {
            throw new IllegalArgumentException(
                    "The rectangle to connect two net must horizontal or veritcal");
        }
    }

    /**
     * Nets are found on the placed instance itself, which holds copies of its leaf cell's nets.
     */
    private Net searchNet(final LeafCellReference instance, final String netName) {
        return instance.getNet(netName);
    }

    /**
     * Places a floorplan table at origin and returns its size as the widest row by the tallest
     * column. Cells in the first row go left to right. Each later cell stacks on top of the
     * previous cell in its column, or, if that column had nothing yet, continues to the right of
     * the previous cell in its row. Example: row 0 holds A (4x3) and B (6x3), row 1 holds empty
     * and C (6x3). A goes at (0,0), B at (4,0), C at (4,3), and the size is (10,6).
     */
    private Size addInstances(final FloorplanTable table, final Point origin) throws Exception {

        final List<Point> lastRowLocation = new ArrayList<Point>();
        final Map<Integer, Integer> sizeRows = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> sizeCols = new HashMap<Integer, Integer>();

        int lastX0 = origin.getX();
        int lastY0 = origin.getY();

        int nRow = table.size();
        int nColumn = table.get(0).size();

        // Every column position is derived from the first row, so an empty top-left cell is
        // rejected before anything is placed.
        if (table.get(0).get(0).isEmpty()) {
            throw new EmptyFirstInstanceException(name);
        }

        int row0Size = 0;
        for (int c = 0; c < nColumn; c++) {
            if (!table.get(0).get(c).isEmpty()) {
                final Point tblcLocation = new Point(lastX0, lastY0);
                // A nested table is placed recursively with this location as its origin, through
                // addInstance(TableCell, Point).
                final Size size = addInstance(table.get(0).get(c), tblcLocation);
                // Records where the next row in this column starts, directly above the placed
                // cell.
                lastRowLocation.add(new Point(lastX0, lastY0 + size.getHeight()));
                lastX0 += size.getWidth();
                row0Size += size.getWidth();
                sizeCols.put(c, size.getHeight());
            } else {
                // (-1,-1) marks a column with no placement yet; its negative x makes later rows
                // fall back to the row's running position.
                lastRowLocation.add(new Point(-1, -1));
                // An empty cell inherits the previous column's height. c - 1 is never -1 here,
                // because column 0 of row 0 was checked to be non-empty.
                sizeCols.put(c, sizeCols.get(c - 1));
            }
        }
        sizeRows.put(0, row0Size);

        // lastX is not reset per row, so a row whose first column has no stack starts where the
        // previous row's last cell ended.
        int lastX = origin.getX();
        for (int r = 1; r < nRow; r++) {
            int lastY = origin.getY();

            int rowSize = 0;
            for (int c = 0; c < nColumn; c++) {
                final Point location = new Point();
                final TableCell tblCell = table.get(r).get(c);
                if (!tblCell.isEmpty()) {
                    Size size = new Size();
                    // A column with a known stack top pins the cell there and also resets lastY,
                    // so following columns without a stack continue at that height.
                    if (lastRowLocation.get(c).getX() >= 0) {
                        lastX = lastRowLocation.get(c).getX();
                        lastY = lastRowLocation.get(c).getY();
                        location.setLocation(lastX, lastY);
                        size = addInstance(tblCell, location);
                    } else {
                        location.setLocation(lastX, lastY);
                        size = addInstance(tblCell, location);
                    }

                    int x = lastX;
                    int y = lastY + size.getHeight();

                    // This updates the list entry in place, including a former (-1,-1)
                    // placeholder, so the column gains a stack top for later rows.
                    lastRowLocation.get(c).setLocation(x, y);
                    lastX += size.getWidth();
                    rowSize += size.getWidth();
                    sizeCols.put(c, sizeCols.get(c) + size.getHeight());
                }
            }
            sizeRows.put(r, rowSize);
        }

        // Collections.max never sees an empty collection here, because row 0 and at least one
        // column are always recorded.
        return new Size(Collections.max(sizeRows.values()), Collections.max(sizeCols.values()));
    }

    /**
     * Logs an error for each pair of neighbouring rows whose widths differ, without stopping. The
     * list must hold at least nRow entries indexed by row.
     */
    private void checkRowSize(int nRow, int nColumn, List<Integer> sizeRows) {
        for (int r = 1; r < nRow; r++) {
            int size0 = sizeRows.get(r - 1);
            int size1 = sizeRows.get(r);
            if (size0 != size1) {
                String msg =
                        Messages.getMessage("error.match.rows.size", name, r - 1,
                                CommonUtils.toGdsReal(size0), r, CommonUtils.toGdsReal(size1));
                Logger.logger.error(msg);
            }
        }
    }

    /**
     * Extent from the origin: the largest right edge and top edge over all instances, or 0 by 0
     * with no instances. Coordinates below zero do not increase the size.
     */
    private Size size() {
        int width = 0, height = 0;
        int w = 0, h = 0;

        for (LeafCellReference instance : instances.values()) {
            w = instance.getX() + instance.getWidth();
            h = instance.getY() + instance.getHeight();
            if (width < w) {
                width = w;
            }
            if (height < h) {
                height = h;
            }
        }
        return new Size(width, height);
    }

    /**
     * Registers one placed instance under its name in the unflattened map, in the level 0 name and
     * location indexes, and in the intersection index. A duplicate name throws before anything is
     * stored.
     */
    private void addInstance(final LeafCellReference instance)
            throws DuplicateInstanceNameException {
        if (instances.containsKey(instance.getName())) {
            throw new DuplicateInstanceNameException(instance.getName());
        }
        instances.put(instance.getName(), instance);
        flattens.get(0).nInstances.put(instance.getName(), instance);
        flattens.get(0).lInstances.put(instance.getLocation(), instance);

        intersection.insert(instance);
    }

    /**
     * Starts a new connection group holding only this net. It must run before any addConnection
     * call that mentions the net, or the asserts there fail (or a null group is used when
     * assertions are off).
     */
    private List<Net> addNet(final Net net) {
        final NetInfo netInfo = new NetInfo();
        netInfo.addNet(net);
        connectedNets.put(net, netInfo);
        return netInfo.getNets();
    }

    public final int getCount(final String baseName) {
        return baseNameCounter.get(baseName);
    }

    /**
     * Connects a boundary pin to any already registered pin that abuts it. Pins with no edge or an
     * internal edge are ignored. A candidate connects only when the edge spacings sum to zero or
     * less and the pin spans overlap with positive length: spans [0,5) and [5,8) touch but do not
     * connect, because 5 < 5 is false.
     */
    private void addPin(final Pin pin) {
        if ((pin.edge() == Edge.NONE) || (pin.edge() == Edge.INTERNAL)) {
            return;
        }

        intersection.addPin(pin);
        final List<Pin> list = intersection.queryNet(pin);

        final String pinName = pin.getName("NONE");
        final Net.Type type = pin.getNet().type();
        for (final Pin other : list) {
            final String otherPinName = other.getName("NONE");
            final Net.Type otherType = other.getNet().type();

            boolean checkedAgain =
                    ((pin.location().begin() < other.location().end()) && (other.location().begin() < pin
                            .location().end()));

            // Shorted power nets are reported below but still merged; the error is a diagnostic
            // only.
            if ((pin.edgeSpacing() + other.edgeSpacing() <= 0) && checkedAgain) {
                addConnection(other, pin);
                if (Logger.logger.isDebugEnable()) {
                    Logger.logger.debug("%s is connected with %s", other, pin);
                }

                // A short is any power or ground pin joined to another power or ground pin whose
                // name differs, ignoring case.
                if (((type == Net.Type.GROUND) || (type == Net.Type.POWER))
                        && ((otherType == Net.Type.GROUND) || (otherType == Net.Type.POWER))) {
                    if (!pinName.equalsIgnoreCase(otherPinName)) {
                        Logger.logger.error("Power is shorted caused by %s is connected %s", other,
                                pin);
                    }
                }
            } else {
                if (Logger.logger.isDebugEnable()) {
                    Logger.logger.debug("%s is not connected with %s because spacing egde", other,
                            pin);
                }
            }
        }
    }

    /**
     * Joins every registered net whose name is in Constants.POWER_GROUND_SET to the first net with
     * the same name, across all instances, whether or not their pins touch. A name seen only once
     * is left as it is.
     */
    private void autoConnectPowerGround() {
        final Set<Net> set = connectedNets.keySet();
        final MultiMap<String, Net> map = new MultiMap<String, Net>();
        for (Net net : set) {
            String netName = net.getName("NONE"); // name may be null
            if (Constants.POWER_GROUND_SET.contains(netName)) {
                map.put(netName, net);
            }
        }

        for (List<Net> list : map.values()) {
            if (list.size() > 1) {
                Net firstNet = list.get(0);
                String firstInstName = null, firstMasterName = null;
                if (Logger.logger.isDebugEnable()) {
                    // The cast assumes every registered net belongs to a LeafCellReference, and it
                    // is only done when debug logging is on.
                    final LeafCellReference firstLcr = (LeafCellReference) firstNet.getLeafCell();
                    firstInstName = firstLcr.getName();
                    firstMasterName = firstLcr.refName();
                }
                for (int i = 1; i < list.size(); i++) {
                    final Net otherNet = list.get(i);
                    addConnection(firstNet, otherNet);
                    if (Logger.logger.isDebugEnable()) {
                        final LeafCellReference otherLcr = (LeafCellReference) otherNet.getLeafCell();
                        final String otherInstName = otherLcr.getName();
                        final String otherMasterName = otherLcr.refName();
                        Logger.logger.debug(
                                "Automatically connect %s.%s.%s to %s.%s.%s",
                                firstMasterName,
                                firstInstName, firstNet, otherMasterName, otherInstName, otherNet);
                    }
                }
            }
        }
    }

    /**
     * Union step of the connection groups: all nets of the second group move into the first, and
     * each of them is repointed at the first NetInfo. For example, A->{A} and B->{B} become
     * A,B->{A,B}. Joining nets already in the same group returns early, so repeated connections
     * are harmless.
     */
    private void addConnection(Pin first, Pin second) {
        NetInfo firstInfo = connectedNets.get(first.getNet());
        NetInfo secondInfo = connectedNets.get(second.getNet());
        assert firstInfo != null;
        assert secondInfo != null;
        if (firstInfo == secondInfo) {
            return;
        }

        firstInfo.addAll(secondInfo);
        for (Net net : secondInfo.getNets()) {
            connectedNets.put(net, firstInfo);
        }
    }

    /**
     * Same merge as the Pin overload, starting from nets instead of pins.
     */
    private void addConnection(Net first, Net second) {
        NetInfo firstInfo = connectedNets.get(first);
        NetInfo secondInfo = connectedNets.get(second);
        assert firstInfo != null;
        assert secondInfo != null;
        if (firstInfo == secondInfo) {
            return;
        }

        firstInfo.addAll(secondInfo);
        for (final Net net : secondInfo.getNets()) {
            connectedNets.put(net, firstInfo);
        }
    }

    public NetInfo getConnectedNet(Net net) {
        return connectedNets.get(net);
    }

    /**
     * Dispatches on the kind of floorplan entry. A nested table is placed by addInstances, a
     * single instance by addInstance(Instance, Point), and anything else takes no space.
     */
    public final Size addInstance(final TableCell tblCell, final Point location) throws Exception {
        if (tblCell instanceof FloorplanTable) {
            return addInstances((FloorplanTable) tblCell, location);
        } else if (tblCell instanceof Instance) {
            return addInstance((Instance) tblCell, location);
        }
        return new Size(0, 0);
    }

    /**
     * Places an instance array of rows by columns copies of one leaf cell, each shifted by the
     * rotated cell size, and registers every copy's nets and boundary pins so that abutting pins
     * connect at once. Returns the array's total footprint; an empty instance returns 0 by 0
     * without touching any state.
     */
    public final Size addInstance(final Instance inst, final Point location)
            throws LoadLeafCellErrorException, IOException, DuplicateInstanceNameException {
        if (inst.isEmpty()) {
            return new Size(0, 0);
        }
        final int rws = inst.getRows();
        final int columns = inst.getColumns();
        final LeafCell lc = leafcellLoader.getLeafCell(inst.getCellName());

        final Rotation rotation = inst.getRotation();
        final Collection<Net> nets = lc.getNets();
        final Size size = lc.getSize();
        final Size newSize = rotation.transform(size);
        final int width = newSize.getWidth();
        final int height = newSize.getHeight();

        for (int r = 0; r < rws; r++) {
            for (int c = 0; c < columns; c++) {
                String instName = inst.instName();
                // Array copies get _r_c suffixes only when the array is larger than 1x1. For
                // example, a 2x3 array named X yields X_0_0 to X_1_2, while a single instance
                // keeps the plain name.
                if ((rws > 1) || (columns > 1)) {
                    instName += "_" + r + "_" + c;
                }

                final LeafCellReference sref =
                        new LeafCellReference(instName, inst.getCellName(), inst.getRotation());
                // Copies are tiled by the rotated size: column c moves right by c widths and row r
                // moves up by r heights.
                final Point newLoc = location.add(width * c, height * r);
                sref.setLocation(newLoc);
                sref.setSize(newSize);
                addInstance(sref);
                sref.updateXdecViaBox2(lc);

                Point begin = null;
                Point end = null;
                Point ptEdge = null;

                for (final Net net : nets) {
                    // Each copy gets its own net objects, added as separate groups, so copies only
                    // connect through pins or later merges.
                    final Net instNet = sref.addNet(net);
                    instNet.setAntenna(net.getAntenna());

                    addNet(instNet);
                    for (final Pin pin : net.getPins()) {
                        Edge edge = pin.edge();
                        // Text-only pins are rotated and added, but addPin returns early for
                        // Edge.NONE, so they never join abutment matching.
                        if (edge == Edge.NONE) {
                            final Point pt = pin.textLocation();
                            addPin(instNet.addPin(pin.getLayer(), rotation.transform(pt, size)));
                            continue;
                        } else if ((edge == Edge.BOTTOM) || (edge == Edge.TOP)) {
                            begin = new Point(pin.location().begin(), 0);
                            end = new Point(pin.location().end(), 0);
                        } else { // Left or Right
                            begin = new Point(0, pin.location().begin());
                            end = new Point(0, pin.location().end());
                        }

                        // Both ends are rotated within the unrotated leaf outline, then moved to
                        // the copy's location.
                        begin = rotation.transform(begin, size);
                        end = rotation.transform(end, size);

                        begin.translate(newLoc.getX(), newLoc.getY());
                        end.translate(newLoc.getX(), newLoc.getY());

                        // The edge is rotated too; a left pin under 90 degrees, for example, ends
                        // up on another side, and the span axis below follows the new edge.
                        edge = rotation.transform(edge);

                        LineSegment line = null;
                        // min and max reorder the ends, because a rotation can reverse their
                        // direction along the axis.
                        if ((edge == Edge.BOTTOM) || (edge == Edge.TOP)) {
                            line =
                                    new LineSegment(CommonUtils.minX(begin, end),
                                            CommonUtils.maxX(begin, end));
                        } else {
                            line =
                                    new LineSegment(CommonUtils.minY(begin, end),
                                            CommonUtils.maxY(begin, end));

                        }

                        int edgeSpacing = pin.edgeSpacing();
                        // For internal pins the spacing value is treated as an x position inside
                        // the cell and is moved into cell coordinates the same way as the pin.
                        if (edge == Edge.INTERNAL) {
                            ptEdge = new Point(pin.edgeSpacing(), 0);
                            ptEdge = rotation.transform(ptEdge, size);
                            ptEdge.translate(newLoc.getX(), newLoc.getY());
                            edgeSpacing = ptEdge.getX();
                        }
                        final Pin newPin = instNet.addPin(pin.getLayer(), edge, line, edgeSpacing);
                        addPin(newPin);
                    }
                }
                // Blockages are copied for every array element at that element's location.
                addBlockages(inst, lc, newLoc);
            }
        }
        return new Size(columns * width, rws * height);
    }

    /**
     * Copies the leaf cell's blockages into this cell: each corner is rotated inside the leaf
     * outline, re-sorted into lower-left and upper-right because rotation can swap them, and then
     * shifted to loc.
     */
    private void addBlockages(Instance inst, LeafCell lc, Point loc) {
        Rotation r = inst.getRotation();
        Size size = lc.getSize();
        List<Blockage> list = lc.getBlockages();
        for (Blockage blk : list) {
            Rectangle rect = blk.getRect();
            Point p1 = r.transform(rect.getLowerLeft(), size);
            Point p2 = r.transform(rect.getUpperRight(), size);
            Point ll = new Point(CommonUtils.minX(p1, p2), CommonUtils.minY(p1, p2));
            Point ur = new Point(CommonUtils.maxX(p1, p2), CommonUtils.maxY(p1, p2));
            ll.translate(loc.getX(), loc.getY());
            ur.translate(loc.getX(), loc.getY());
            Rectangle newRect = new Rectangle(ll, ur);
            Blockage instBlk = new Blockage(blk.getLayer(), newRect);
            this.blockages.add(instBlk);
        }
    }

    public final Map<String, LeafCellReference> getInstances() {
        return instances;
    }

    public void addSubCell(Cell subCell) {
        flattens.get(0).addSubCell(subCell);
    }

    private void updateConnectedNets() {
        // A set removes duplicates, because every net of a group maps to the same NetInfo and each
        // group should be handled once.
        final Set<NetInfo> set = new HashSet<NetInfo>(connectedNets.values());
        // The comparators depend on the finished leaf cell's location and size, so this must run
        // after leafcell is created.
        pinComparator = new PinComparator(leafcell.getLocation(), leafcell.getSize());
        netComparator = new NetComparator(pinComparator);
        for (final NetInfo netInfo : set) {
            assert netInfo.getNets().size() > 0;
            final ConnectedNet cn = updateConnectedNet(netInfo.getNets());
            if (cn.hasPinInterface()) {
                interfaceNets.add(cn);
            } else {
                localNets.add(cn);
            }
        }
    }

    /**
     * Sorts the group's pins and nets in place and keeps the group's distinct boundary pins. After
     * sorting, the first net's names are counted as interface or local. The ConnectedNet gets the
     * sorted net list and the de-duplicated interface pins.
     */
    private ConnectedNet updateConnectedNet(final List<Net> connectedNet) {
        PinSet pinset = new PinSet();
        for (final Net net : connectedNet) {
            // The sort changes the net's own pin list, not a copy.
            Collections.sort(net.getPins(), pinComparator);
            for (final Pin pin : net.getPins()) {
                if (pin.isInterface(leafcell)) {
                    pinset.add(pin);
                }
            }
        }

        Collections.sort(connectedNet, netComparator);
        List<Pin> pins = pinset.getPins();
        // Groups are never empty (updateConnectedNets asserts this), so index 0 exists, and after
        // sorting it is the name the group is counted under.
        Net net = connectedNet.get(0);
        if (pins.size() > 0) {
            baseNameCounter.count(net.baseName());
            netNameCounter.count(net.fullName());
        } else {
            localNameCounter.count(net.baseName());
        }
        return new ConnectedNet(connectedNet, pins);
    }

    public final List<ConnectedNet> interfaceNets() {
        return interfaceNets;
    }

    public final List<ConnectedNet> localNets() {
        return localNets;
    }

    public final Comparator<Net> getNetComparator() {
        return netComparator;
    }

    public List<Rename> renameList() {
        return renames;
    }

    public List<Remove> removeList() {
        return removes;
    }

    public List<ReIndex> reIndexList() {
        return reIndexes;
    }

    public void setRemoveList(List<Remove> removeList) {
        this.removes = removeList;
    }

    public void setRenameList(List<Rename> renameList) {
        this.renames = renameList;
    }

    public void setReIndexList(List<ReIndex> reindexList) {
        this.reIndexes = reindexList;
    }

    public int getLocalCount(String localName) {
        return localNameCounter.get(localName);
    }

    public int getNetCount(String netName) {
        return netNameCounter.get(netName);
    }

    public void setBusBitCharacters(final BusBitCharacters busBitCharacters) {
        this.busBitCharacters = busBitCharacters;
    }

    public void setIndexRule(final IndexRule indexRule) {
        this.indexRule = indexRule;
    }

    public void setXdecWarning(boolean xdecWarning) {
        this.xdecWarning = xdecWarning;
    }

    public void setChangeWarning(boolean changeWarning) {
        this.changeWarning = changeWarning;
    }

    // Set of pins without duplicates.
    private static class PinSet {

        /**
         * Keyed by edge, layer, span and spacing, so two pins with the same shape collapse into
         * one entry; the last pin added wins.
         */
        Map<Entry, Pin> pins = new HashMap<Entry, Pin>();

        void add(final Pin pin) {
            pins.put(new Entry(pin), pin);
        }

        List<Pin> getPins() {
            return new ArrayList<Pin>(pins.values());
        }

        static class Entry {

            Edge edge;
            Layer layer;
            LineSegment location;
            int edgeSpacing;

            Entry(final Pin pin) {
                edge = pin.edge();
                layer = pin.getLayer();
                location = pin.location();
                edgeSpacing = pin.edgeSpacing();
            }

            /**
             * edgeSpacing is left out of the hash but compared in equals, which still gives equal
             * entries equal hashes.
             */
            public int hashCode() {
                long bits = 0L;
                bits = edge.hashCode();
                bits ^= (long) (location.hashCode() * 31);
                bits ^= (long) (layer.hashCode() * 31);
                return (int) bits ^ (int) (bits >> 32);
            }

            /**
             * Layers are compared by reference, and the cast assumes only Entry objects are
             * compared.
             */
            public boolean equals(Object obj) {
                Entry other = (Entry) obj;
                if ((edge == other.edge) && (layer == other.layer)
                        && (location.equals(other.location))
                        && (edgeSpacing == other.edgeSpacing)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public void setXdecDefinition(List<XDecDefinition> xdecList) {
        this.xdecDefinition = xdecList;
    }

    /**
     * Builds flatten level n from level n - 1, building the earlier levels first as needed. Each
     * instance whose cell is a registered sub-cell with instances is replaced by that sub-cell's
     * level 0 instances, transformed into this cell's frame. Other instances are kept as they are.
     * A level that replaced nothing is not stored; instead the previous level becomes the maximum.
     * Example: with sub-cells nested two deep, levels 1 and 2 are stored, level 3 sets the maximum
     * to 2, and later requests above 2 read level 2.
     */
    public void flattenFloorplan(Integer level) throws DuplicateInstanceNameException {
        if (level <= 0) {
            return;
        }
        // Once the maximum is known, getFlattenInfo returns the clamped level for any higher
        // request, so deeper calls return here without rebuilding.
        FlattenInfo ftInfo = getFlattenInfo(level);
        if (ftInfo != null) {
            return;
        }
        ftInfo = new FlattenInfo(level);
        Integer preLevel = level - 1;

        Set<Integer> nRows = new HashSet<Integer>();
        Set<Integer> nCols = new HashSet<Integer>();
        // Level 0 always exists, so the recursion stops there.
        if (getFlattenInfo(preLevel) == null) {
            flattenFloorplan(preLevel);
        }
        FlattenInfo preFlattenInfo = getFlattenInfo(preLevel);
        Set<String> inss = preFlattenInfo.getInstanceNames();
        boolean isLeaf = true;
        for (String lfcName : inss) {
            LeafCellReference lfc = preFlattenInfo.getInstance(lfcName);
            Point location = lfc.getLocation();
            Rotation rotation = lfc.getRotation();
            Cell cell = preFlattenInfo.getSubCell(lfc.refName());
            List<Integer> rowLcs = new ArrayList<Integer>();
            List<Integer> colLcs = new ArrayList<Integer>();
            FlattenInfo sFtInfo0 = null;
            Map<Point, LeafCellReference> ssCellsInLocation = new HashMap<Point, LeafCellReference>();
            // Grid lines and instances of the sub-cell's level 0 are moved into place with this
            // instance's rotation and location, so each call goes exactly one level deeper.
            if (cell != null) {
                sFtInfo0 = cell.flattens.get(0);
                rowLcs = sFtInfo0.getRowPositions(rotation, location);
                colLcs = sFtInfo0.getColumnPositions(rotation, location);
                ssCellsInLocation = sFtInfo0.transformInstances(location, rotation);
            } else {
                // No subcell
                rowLcs.add(lfc.getBottom());
                rowLcs.add(lfc.getTop());
                colLcs.add(lfc.getLeft());
                colLcs.add(lfc.getRight());
            }
            nRows.addAll(rowLcs);
            nCols.addAll(colLcs);
            // An instance whose sub-cell is missing or has no instances is carried over unchanged,
            // with its own grid lines taken from its outline.
            if (ssCellsInLocation.size() == 0) {
                ftInfo.addInstance(lfc, lfc, location, rotation);
                ftInfo.addSubCell(cell);
            } else {
                isLeaf = false;
                // Sub-cells of the expanded sub-cell are registered so that the next level can
                // expand them in turn.
                for (Point local : ssCellsInLocation.keySet()) {
                    LeafCellReference lcr = ssCellsInLocation.get(local);
                    Cell sCell = sFtInfo0.getSubCell(lcr.refName());
                    ftInfo.addInstance(lfc, lcr, local, rotation);
                    ftInfo.addSubCell(sCell);
                }
            }
        }
        List<Integer> nRowLst = new ArrayList<Integer>(nRows);
        List<Integer> nColLst = new ArrayList<Integer>(nCols);
        Collections.sort(nRowLst);
        Collections.sort(nColLst);
        ftInfo.rowPositions = nRowLst;
        ftInfo.colPositions = nColLst;
        ftInfo.reNameIns();
        // Only the first level that expands nothing sets the maximum; the level being built is
        // then discarded.
        if (isLeaf) {
            if (flatternLevelMax < 0) {
                flatternLevelMax = preLevel;
            }
        } else {
            flattens.put(level, ftInfo);
        }
    }

    /**
     * Returns the stored level, or the deepest stored level when the request lies beyond the
     * recorded maximum. It returns null for a level that has not been built while no maximum is
     * known, which flattenFloorplan uses to decide what to build. Grid renames are computed on
     * first access.
     */
    public FlattenInfo getFlattenInfo(int level) {
        FlattenInfo ftInfo = flattens.get(level);
        if (flatternLevelMax >= 0) {
            if (level > flatternLevelMax) {
                ftInfo = flattens.get(flatternLevelMax);
            }
        }
        // An empty renames map triggers reNameIns, including for level 0, whose instances come
        // from addInstance and not from flattenFloorplan.
        if (ftInfo != null && ftInfo.renames.size() == 0) {
            ftInfo.reNameIns();
        }
        return ftInfo;
    }
    
    /**
     * Result of the first countLeafcell call, reused by every later call.
     */
    private Counter<String> countLeafcell = null;

    /**
     * 統計本類別中的Leaf Cell數量
     */
    public Counter<String> countLeafcell(Set<String> leafcellNames) {
        // The cache is filled once, so a later call with a different name set returns counts for
        // the first set. Instances of listed cells are counted directly; any other instance is
        // assumed to be a sub-cell registered at level 0, and its counts are added in recursively.
        if (countLeafcell == null) {
            countLeafcell = new Counter<String>();
            for (Map.Entry<String, LeafCellReference> e : instances.entrySet()) {
                LeafCellReference lcr = e.getValue();
                String cellName = lcr.refName();
                if (leafcellNames.contains(cellName)) {
                    countLeafcell.count(cellName);
                    continue;
                }
                FlattenInfo flatten = getFlattenInfo(0);
                Cell cell = flatten.getSubCell(cellName);
                Counter<String> counter = cell.countLeafcell(leafcellNames);
                for (Map.Entry<String, Integer> e1 : counter.entrySet()) {
                    int i = e1.getValue();
                    countLeafcell.count(e1.getKey(), i);
                }
            }
        }
        return countLeafcell;
    }
}
