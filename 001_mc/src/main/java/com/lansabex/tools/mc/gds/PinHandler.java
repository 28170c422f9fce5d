/*
 * Builds a LeafCell from one GDS structure through structure-level callbacks. bgnstr starts a new
 * cell and clears the per-cell lists. boundary takes the cell size from the border layer, stores
 * pin boxes in the PinDetector and turns boundary-purpose shapes into blockages, while text
 * collects labels on mapped layers. endstr then pairs each pin-layer label with the box under it,
 * finds or creates its net and places a pin on an edge chosen by label angle, configured
 * preferences, internal-port size or nearest distance, and finally attaches the blockages. Cell
 * references go straight to the reference handler, and bgnstr must run first because the other
 * callbacks write into the cell and lists it creates.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.gds.PinDetector.PinBoundary;
import com.lansabex.tools.mc.gds.dao.Text;
import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.Blockage;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.layout.Net.Entry;
import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.layermap.LayerPurpose;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinHandler extends StructureHandlerAdapter {
    /**
     * Cell under construction; replaced by each bgnstr and read back through getLeafcell after
     * endstr.
     */
    private LeafCell               leafcell;
    // constant
    private LayerMap               layerMap;
    // cell
    private List<Text>             texts;
    // data
    private double                 defaultMag;
    /**
     * Boundary-purpose shapes of the current structure, handed to the cell at the end of endstr.
     */
    private List<Blockage>         blockages;
    private GDSReferenceHandler    referenceHandler;
    // whitelist
    private Set<String>            pinNoIndexList               = new HashSet<>();
    /**
     * Maps a full label text to a two-element list of base name and index string; in endstr this
     * entry replaces the bus-bit split of that name, and null disables the lookup.
     */
    private Map<String, List<String>> baseNameEndsWithNumber    = new HashMap<>();
    // pin detector
    private PinDetector            pindetector                  = new PinDetector();
    // specification
    private Map<String, Map<String, List<String>>> preferPinEdges;
    /**
     * Cell name, then edge key, then a two-element [width, height] list in GDS real units; a pin
     * box of exactly that size goes on that edge.
     */
    private Map<String, Map<String, List<BigDecimal>>> preferPinEdges2;

    /**
     * The given set replaces the empty default; names in it are used whole as net names, with no
     * bus index.
     */
    PinHandler(LayerMap layerMap, GDSReferenceHandler referenceHandler, Set<String> pinNoIndexList) {
        this.layerMap = layerMap;
        this.referenceHandler = referenceHandler;
        this.pinNoIndexList = pinNoIndexList;
    }

    /**
     * Size and horizontal pitch that mark a pin box as an internal port; null disables that check.
     */
    private InternalPort internalPort = null;

    public void setInternalPort(InternalPort internalPort) {
        this.internalPort = internalPort;
    }

    public void setPreferPinEdges(Map<String, Map<String, List<String>>> preferPinEdges) {
        this.preferPinEdges = preferPinEdges;
    }

    public void setBaseNameEndsWithNumber(Map<String, List<String>> baseNameEndsWithNumber) {
        this.baseNameEndsWithNumber = baseNameEndsWithNumber;
    }

    public void setPreferPinEdges2(Map<String, Map<String, List<BigDecimal>>> preferPinEdges2) {
        this.preferPinEdges2 = preferPinEdges2;
    }

    /**
     * Checks the cell's lists in the order LEFT, RIGHT, BOTTOM, TOP, so a name listed under two
     * edges gets the first one; returns null when there is no map, no entry for the cell or no
     * match.
     */
    public Edge getPreferEdge(String cellName, String pinName) {
        if (preferPinEdges != null) {
            Map<String, List<String>> m = preferPinEdges.get(cellName);
            if (m != null) {
                List<String> left = m.get("LEFT");
                if (left != null && left.contains(pinName))
                    return Edge.LEFT;
                List<String> right = m.get("RIGHT");
                if (right != null && right.contains(pinName))
                    return Edge.RIGHT;
                List<String> bottom = m.get("BOTTOM");
                if (bottom != null && bottom.contains(pinName))
                    return Edge.BOTTOM;
                List<String> top = m.get("TOP");
                if (top != null && top.contains(pinName))
                    return Edge.TOP;
            }
        }
        return null;
    }

    /**
     * Matches by box size instead of by name: the bounding box of xy is converted to GDS real
     * width and height and compared with each edge's pair in LEFT, RIGHT, BOTTOM, TOP order.
     * BigDecimal.equals also compares scale, so a configured 0.10 is not equal to 0.1.
     */
    public Edge getPreferEdge2(String cellName, int[] xy) {
        if (preferPinEdges2 != null) {
            Rectangle r = toRectangle0(xy);
            BigDecimal width = CommonUtils.toGdsReal(r.getWidth());
            BigDecimal height = CommonUtils.toGdsReal(r.getHeight());
            Map<String, List<BigDecimal>> m = preferPinEdges2.get(cellName);
            if (m != null) {
                List<BigDecimal> left = m.get("LEFT");
                if (left != null && left.size() == 2 && left.get(0).equals(width)
                        && left.get(1).equals(height)) {
                    return Edge.LEFT;
                }
                List<BigDecimal> right = m.get("RIGHT");
                if (right != null && right.size() == 2 && right.get(0).equals(width)
                        && right.get(1).equals(height)) {
                    return Edge.RIGHT;
                }
                List<BigDecimal> bottom = m.get("BOTTOM");
                if (bottom != null && bottom.size() == 2 && bottom.get(0).equals(width)
                        && bottom.get(1).equals(height)) {
                    return Edge.BOTTOM;
                }
                List<BigDecimal> top = m.get("TOP");
                if (top != null && top.size() == 2 && top.get(0).equals(width)
                        && top.get(1).equals(height)) {
                    return Edge.TOP;
                }
            }
        }
        return null;
    }

    @Override
    public void bgnstr(String strname) {
        // A fresh cell and fresh lists per structure keep labels and blockages from one structure
        // out of the next.
        leafcell = new LeafCell(strname);
        texts = new ArrayList<>();
        blockages = new ArrayList<>();
    }

    // TODO What about layer also used as a blockage layer?
    @Override
    public void boundary(short layerNumber, short datatype, int[] xy) {
        // Check the pin boundary layer
        // xy elements include x and y
        // xy[0] = x0, xy[1] = y0, xy[2] = x1, xy[3] = y1 ...
        if (layerMap.isBorderLayer(layerNumber, datatype)) {
            // The border test comes before the general layer lookup, so a border shape never
            // becomes a pin box or blockage; outlines with more than five vertices throw here
            // first.
            checkXY(xy, layerMap.getBorderLayer());
            setSize(xy, layerMap.getBorderLayer());
            return;
        }

        // A layer/datatype pair that is not in the map gives null, and the shape is dropped.
        Layer layer = layerMap.getLayer(layerNumber, datatype);
        if (layer == null)
            return;
        if (layer.isPinPurpose()) {
            checkXY(xy, layer);
            // Pin boxes are only stored here; labels are matched to them in endstr, so the order
            // of boxes and labels in the stream does not matter.
            pindetector.put(layer, xy);
        } else if (layer.getPurpose() == LayerPurpose.boundary) {
            checkXY(xy, layer);
            // The rectangle takes (xy[0], xy[1]) as lower-left and (xy[4], xy[5]) as upper-right,
            // the first and third vertices of the outline.
            Rectangle rect = toRectangle(xy);
            Blockage blk = new Blockage(layer, rect);
            Logger.logger.debug("Found blockage %s %s", layer.getLayerName(),
                    Arrays.toString(CommonUtils.toGdsReal(xy)));
            blockages.add(blk);
        }
    }

    @Override
    public void endstr(String strname) {
        // Set once defaultMag has been taken from the first label that reaches pin placement.
        boolean flag = false;
        for (Text t : texts) {
            // Only labels whose layer has pin purpose take part; text() already dropped labels on
            // unmapped layers.
            Layer pinLayer = layerMap.getLayer(t.getLayer(), t.getTexttype());
            if (pinLayer.getPurpose() != LayerPurpose.pin) {
                continue;
            }
            // A null name or a name with a space aborts the whole cell with an exception.
            if (!checkNetName(t.getString())) {
                String msg = String.format("The net \"%s\" in cell %s contains a space.",
                                           t.getString(), leafcell.getName());
                Logger.logger.error(msg);
                throw new IllegalArgumentException(msg);
            }
            // The box on the label's own layer that lies under the label's point, or null.
            PinBoundary pinb = pindetector.get(pinLayer, t.getX(), t.getY());
            if (pinb == null) {
                // this text have no box below
                // this case is for only text ? TODO
                Entry ne = Entry.valueOf(t.getString(),
                     BusBitCharacters.getBusBitCharacter(t.getString()));
                // If no index don't put the index
                if (pinNoIndexList.contains(t.getString())) {
                        ne = new Entry(ne.fullName());
                }
                // A label with no box becomes a SIGNAL net with a point pin at the label position;
                // power and ground names get no special type on this path.
                Net net = leafcell.addNet(Net.Type.SIGNAL, ne.baseName(), ne.index());
                net.addPin(pinLayer, new Point(t.getX(), t.getY()));
                Logger.logger.debug("The text %s is not attached to any box in cell %s.", t,
                        leafcell.getName());
                continue;
            }
            if (!pinb.isAvailable()) {
                // This boundary is already used by another text.
                Logger.logger.debug("The text %s is already attached to the box %s in cell %s.", t,
                        pinb.getBoundary(), leafcell.getName());
                continue;
            }
            // The existing net is looked up by the full label text, so a second label with the
            // same name adds another pin to the same net.
            Net net = leafcell.getNet(t.getString());
            if (net == null) {
                // Power and ground names keep the whole text as the net name, with no bus parsing.
                if (Constants.POWER_SET.contains(t.getString())) {
                    net = leafcell.addNet(Net.Type.POWER, t.getString());
                } else if (Constants.GROUND_SET.contains(t.getString())) {
                    net = leafcell.addNet(Net.Type.GROUND, t.getString());
                } else {
                    // Bus-bit parsing splits the name into base and index; the no-index list then
                    // undoes the split, and a custom base-name entry overrides both.
                    Entry ne = Entry.valueOf(t.getString(),
                                    BusBitCharacters.getBusBitCharacter(t.getString()));
                    // If no index don't put the index
                    if (pinNoIndexList.contains(t.getString())) {
                        ne = new Entry(ne.fullName());
                    }
                    Entry ne2 = addNetBaseNameEndsWithNumber(t.getString());
                    if (ne2 != null)
                        ne = ne2;
                    // TODO check validation of baseName
                    Net.Type type = Net.Type.SIGNAL;
                    // Names starting with TIEL or TIEH (case-insensitive)
                    if (t.getString().matches("(?i)tie[l|h].*")) {
                        type = Net.Type.TIE;
                        Logger.logger.debug("Detect net as TIE : " + t.getString());
                    }
                    net = leafcell.addNet(type, ne.baseName(), ne.index());
                }
            }
            // defaultMag comes from the first label in this cell that gets this far, meaning one
            // with a box that is still unused.
            if (!flag) {
                defaultMag = t.getMag();
                Logger.logger.debug("Default mag value : " + defaultMag);
                flag = true;
            }

            Pin pin;
            // Labels not rotated by 90 or 270 give a pin on the left or right edge, spanning the
            // box's y range; rotated labels give a pin on the top or bottom edge, spanning its x
            // range.
            if (t.getAngle() != 90 && t.getAngle() != 270) {
                Edge edge = getPreferEdge(leafcell.getName(), t.getString());
                if(edge==null)
                	edge = getPreferEdge2(leafcell.getName(), pinb.getBoundary().getXy());
                Logger.logger.debug("Prefer edge: %s(%s.%s)", edge, leafcell.getName(),
                        t.getString());
                // An internal-port match takes precedence over any preferred edge.
                if(isInternalPort(net.fullName(), pinb.getBoundary().getXy())){
                    Logger.logger.debug("Internal Port: %s.%s", leafcell.getName(), net.fullName());
                    pin = addInternalPin(net, pinLayer, pinb.getBoundary().getXy());
                }else if (edge == Edge.LEFT || edge == Edge.RIGHT) {
                    pin = addVerticalPin(net, pinLayer, pinb.getBoundary().getXy(), edge);
                } else {
                    // TOP, BOTTOM or no preference all fall back to choosing the nearer of left
                    // and right.
                    pin = addVerticalPin(net, pinLayer, pinb.getBoundary().getXy());
                }
            } else {
                // Rotated labels use only the name-based preference; LEFT or RIGHT there falls
                // back to the nearer of top and bottom.
                Edge edge = getPreferEdge(leafcell.getName(), t.getString());
                Logger.logger.debug("Prefer edge:%s(%s.%s)", edge, leafcell.getName(),
                        t.getString());
                if (edge == Edge.TOP || edge == Edge.BOTTOM) {
                    pin = addHorizontalPin(net, pinLayer, pinb.getBoundary().getXy(), edge);
                } else {
                    pin = addHorizontalPin(net, pinLayer, pinb.getBoundary().getXy());
                }
            }
            // Marking the box as used after the pin is placed makes later labels over the same box
            // skip it.
            pinb.setAvailable(false);
            if (Logger.logger.isDebugEnable()) {
                Logger.logger.debug("Box: %s, %s, %s, %s ", pinLayer, pinb.getBoundary(), t,
                        leafcell.getName());
                Logger.logger.debug("Pin: " + pin.toString());
            }
        }
        // Blockages are attached last, after all pins, from the list collected during this
        // structure.
        leafcell.setBlockages(blockages);
    }

    /**
     * The bounding box must match the configured width and height exactly in GDS integer units;
     * then llx + width/2 - x/2 (integer division) must be a multiple of x. Example with x = 200
     * and width 100: llx 250 gives 250 + 50 - 100 = 200, a multiple, so true; llx 150 gives 100,
     * so an error is logged and false is returned. x must be nonzero, or the modulo throws.
     */
    private boolean isInternalPort(String netname, int[] xy) {
        if (internalPort != null) {
            Rectangle rect = toRectangle0(xy);
            if ((rect.getWidth() == internalPort.width) && rect.getHeight()== internalPort.height){
                int x_center = rect.getLLX()+ (rect.getWidth()/2)-(internalPort.x/2);
                if(x_center % internalPort.x ==0) {
                    Logger.logger.debug("Internal Port %s has detected.", netname);
                    return true;
                } else {
                    Logger.logger.error(
                        "Detected %s.%s(%s) as Internal Port but center point is not multiple by %f",
                            leafcell.getName(), netname, Arrays.toString(CommonUtils.toGdsReal(xy)),
                            CommonUtils.toGdsReal(internalPort.x));
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The entry must be [base, index] with base + index equal to the text. Example: ADDR12 mapped
     * to [ADDR1, 2] gives base ADDR1 and index 2, while [ADDR12, ""] gives ADDR12 with no index.
     * Any other shape is logged and returns null, so the caller keeps its bus-bit split. A run of
     * digits beyond int range makes parseInt throw NumberFormatException.
     */
    private Entry addNetBaseNameEndsWithNumber(String t) {
        if (baseNameEndsWithNumber == null)
            return null;
        List<String> l = baseNameEndsWithNumber.get(t);
        if (l != null) {
            Logger.logger.debug("Detected %s as net with base name ends with number", t);
            if (l.size() != 2) {
                Logger.logger.error("Invalid format for customize base name{%s=>%s}", t,
                        l.toString());
            } else {
                String s1 = l.get(0);
                String s2 = l.get(1);
                if ((s1 + s2).equals(t)) {
                    if (s2.length() == 0) {
                        Logger.logger.debug("Created net with base name ends with number (%s, NO_INDEX)",
                                s1);
                        return new Entry(s1);
                    }
                    if (s2.matches("^\\d+$")) {
                        Logger.logger.debug(
                                "Created net with base name ends with number (%s, %s)", s1,
                                s2);
                        return new Entry(s1, Integer.parseInt(s2));
                    }
                    Logger.logger.error(
                            "Illegal input for customize base name{%s=>%s}. Index must be number but was %s",
                            t, l.toString(), s2);
                } else {
                    Logger.logger.error(
                            "Illegal input for customize base name{%s=>%s}. Base name + index must equal full name",
                            t, l.toString());
                }
            }
        }
        return null;
    }


    /**
     * Places the pin on the given edge without checking for occupancy. Spacing is xy[1] for
     * BOTTOM, or cell height minus xy[5] for any other edge, which is treated as TOP. Example:
     * height 2000 and box y 1800..1900 on TOP give spacing 100.
     */
    private Pin addHorizontalPin(Net net, Layer layer, int[] xy, Edge e) {
            LineSegment location = new LineSegment(xy[0], xy[4]);
            int spacing1 = xy[1];
            int spacing2 = leafcell.getHeight() - xy[5];

            int edgeSpacing = (e == Edge.BOTTOM) ? spacing1 : spacing2;

            return net.addPin(layer, e, location, edgeSpacing);
    }

    /**
     * Any edge other than LEFT is treated as RIGHT; spacing is xy[0] for LEFT, or cell width minus
     * xy[4] otherwise, and the location is the y span xy[1]..xy[5].
     */
    private Pin addVerticalPin(Net net, Layer layer, int[] xy, Edge e) {
            LineSegment location = new LineSegment(xy[1], xy[5]);
            int spacing1 = xy[0];
            int spacing2 = leafcell.getWidth() - xy[4];

            int edgeSpacing = (e == Edge.LEFT) ? spacing1 : spacing2;

            return net.addPin(layer, e, location, edgeSpacing);
    }


    /**
     * Internal pins span the box's y range and record its left x, measured from the cell's left
     * side, as the spacing.
     */
    private Pin addInternalPin(Net net, Layer layer, int[] xy) {
        LineSegment location = new LineSegment(xy[1], xy[5]);
        int edgeSpacing = xy[0];

        return net.addPin(layer, Edge.INTERNAL, location, edgeSpacing);
    }

    /**
     * Picks the nearer of bottom (xy[1]) and top (height - xy[5]). Example: height 2000 and box y
     * 100..200 give 100 against 1800, so BOTTOM with spacing 100.
     */
    private Pin addHorizontalPin(Net net, Layer layer, int[] xy) {
            Edge e = null;
            LineSegment location = new LineSegment(xy[0], xy[4]);
            // Find the closest horizontal edge for this pin.
            int spacing1 = xy[1];
            int spacing2 = leafcell.getHeight() - xy[5];

            int edgeSpacing;
            // A tie fails the strict test and goes to TOP.
            if (spacing1 < spacing2) {
                e = Edge.BOTTOM;
                edgeSpacing = spacing1;
                // Check this pin is already occupied
                Pin pin = checkPinExist(net, layer, location, e);
                // If the net already has a pin with the same layer, span and edge, the pin closer
                // to that edge keeps it. When the old pin is closer, this pin moves to the
                // opposite edge; otherwise the old pin is removed and re-placed on the opposite
                // edge from the box under its text location, and this pin takes the nearer edge.
                if (pin != null) {
                    if (pin.edgeSpacing() < edgeSpacing) {
                        e = Edge.TOP;
                        edgeSpacing = spacing2;
                    } else {
                        // Find the other box at the top edge
                        PinBoundary pb = pindetector.get(layer, pin.textLocation().getX(),
                                pin.textLocation().getY());
                        // Removing the old pin first leaves only the re-placed copy on the net.
                        net.removePin(pin);
                        Pin p = addHorizontalPin(net, layer, pb.getBoundary().getXy(), Edge.TOP);
                        Logger.logger.debug("Updated pin: " + p);
                    }
                }
            } else {
                e = Edge.TOP;
                edgeSpacing = spacing2;
                // Check this pin is already occupied
                Pin pin = checkPinExist(net, layer, location, e);
                if (pin != null) {
                    if (pin.edgeSpacing() < edgeSpacing) {
                        e = Edge.BOTTOM;
                        edgeSpacing = spacing1;
                    } else {
                        // Find the other box at the bottom edge
                        PinBoundary pb = pindetector.get(layer, pin.textLocation().getX(),
                                pin.textLocation().getY());
                        // With no box under the old pin's text, the old pin stays where it is and
                        // only an error is logged.
                        if (pb == null) {
                            Logger.logger.error("There is no box for the text: "
                                    + pin.getName("NONE"));
                        } else {
                            net.removePin(pin);
                            Pin p = addHorizontalPin(net, layer, pb.getBoundary().getXy(),
                                    Edge.BOTTOM);
                            Logger.logger.debug("Updated pin: " + p);
                        }
                    }
                }
            }

            // Added last, once any displaced pin has been moved, with the edge and spacing settled
            // above.
            return net.addPin(layer, e, location, edgeSpacing);
    }

    /**
     * Mirrors the horizontal choice on x: LEFT spacing is xy[0], RIGHT spacing is width - xy[4],
     * and a tie goes to RIGHT. Example: width 1000 and box x 100..150 give 100 against 850, so
     * LEFT with spacing 100.
     */
    private Pin addVerticalPin(Net net, Layer layer, int[] xy) {
        Edge e = null;
        LineSegment location = new LineSegment(xy[1], xy[5]);
        // Find the closest vertical edge for this pin.
        int spacing1 = xy[0];
        int spacing2 = leafcell.getWidth() - xy[4];
        int edgeSpacing;
        if (spacing1 < spacing2) {
            e = Edge.LEFT;
            edgeSpacing = spacing1;
            // Check this pin is already occupied
            Pin pin = checkPinExist(net, layer, location, e);
            // Same displacement rule as in the horizontal case.
            if (pin != null) {
                if (pin.edgeSpacing() < edgeSpacing) {
                    e = Edge.RIGHT;
                    edgeSpacing = spacing2;
                } else if (pin.edge() != Edge.INTERNAL){
                    // Find the other box at the right edge
                    PinBoundary pb = pindetector.get(layer, pin.textLocation().getX(),
                            pin.textLocation().getY());
                    net.removePin(pin);
                    Pin p = addVerticalPin(net, layer, pb.getBoundary().getXy(), Edge.RIGHT);
                    Logger.logger.debug("Updated pin: " + p);
                }
            }
        } else {
            e = Edge.RIGHT;
            edgeSpacing = spacing2;
            // Check this pin is already occupied
            Pin pin = checkPinExist(net, layer, location, e);
            if (pin != null) {
                if (pin.edgeSpacing() < edgeSpacing) {
                    e = Edge.LEFT;
                    edgeSpacing = spacing1;
                } else if (pin.edge() != Edge.INTERNAL){
                    // Find the other box at the left edge
                    PinBoundary pb = pindetector.get(layer, pin.textLocation().getX(),
                            pin.textLocation().getY());
                    net.removePin(pin);
                    Pin p = addVerticalPin(net, layer, pb.getBoundary().getXy(), Edge.LEFT);
                    Logger.logger.debug("Updated pin: " + p);
                }
            }
        }
        return net.addPin(layer, e, location, edgeSpacing);
    }

    /**
     * Returns the net's first pin on the same edge, with the same Layer instance (compared by
     * reference) and an equal span, or null.
     */
    private static Pin checkPinExist(Net net, Layer layer, LineSegment location, Edge e) {
        for (Pin pin : net.getPins()) {
            if (e == pin.edge() && layer == pin.getLayer() && location.equals(pin.location())) {
                return pin;
            }
        }
        return null;
    }

    @Override
    public void sref(String sname, boolean mx, double mag, double angle, int x, int y) {
        // Structure references add no pins; they are forwarded unchanged.
        referenceHandler.sref(sname, mx, mag, angle, x, y);
    }

    @Override
    public void aref(String sname, boolean mx, double mag, double angle, short col, short row,
           int[] xy) {
        referenceHandler.aref(sname, mx, mag, angle, col, row, xy);
    }

    @Override
    public void text(short layer, short texttype, byte font, byte vjust, byte hjust,
                short pathtype, int width, boolean mx, boolean absMag, boolean absAngle,
                double mag, double angle, int x, int y, String string) {
        // Labels on layers absent from the map are dropped; the rest wait for endstr, where boxes
        // from later in the stream are also available.
        if (layerMap.containsLayer(layer, texttype)) {
            Text t = new Text(layer, texttype, font, vjust, hjust, pathtype, width, mx, absMag,
                    absAngle, mag, angle, x, y, string);
            texts.add(t);
        }
    }

    @Override
    public void path() {
        // do nothing
    }

    /**
     * More than ten coordinates means more than five vertices, so anything beyond a closed
     * four-corner outline throws; shorter arrays pass this check.
     */
    private void checkXY(int[] xy, Layer layer) {
        if (xy.length > 10) {
            String msg = String.format(
                    "In %s, there is a polygon layer %s %s,"
                            + " only support boundary is rectangle, not polygon",
                    leafcell.getName(), layer, Arrays.toString(CommonUtils.toGdsReal(xy)));
            Logger.logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Only the first border sets the size: once the cell has non-zero area, any further border is
     * logged and ignored. The location is the bounding box's lower-left corner; a corner away from
     * the origin is logged but still used.
     */
    private void setSize(int[] xy, Layer layer) {
        if (!leafcell.getSize().isZeroArea()) {
            Logger.logger.error(String.format(
                    "There are two more layers BORDER(%d, %d) in gds cell. "
                    + "Check %s at %s",
                    layer.getStreamNumber(), layer.getDataType(), leafcell.getName(),
                    Arrays.toString(CommonUtils.toGdsReal(xy))));
            return;
        }
        Rectangle r = toRectangle0(xy);
        Point location = new Point(r.getLLX(), r.getLLY());
        if (location.getX() != 0 || location.getY() != 0) {
            Logger.logger.error(String.format(
                    "Expected the cell boundary has lower-left at (0.0, 0.0) but was (%f, %f)"
                    + " in gds cell %s{%d,dt=%d,xy=(%s)}",
                    location.realX(), location.realY(), leafcell.getName(), layer.getStreamNumber(),
                    layer.getDataType(), Arrays.toString(CommonUtils.toGdsReal(xy))));
        }
        leafcell.setLocation(location);
        int width  = r.getWidth();
        int height = r.getHeight();
        Size size = new Size(width, height);
        leafcell.setSize(size);
    }

    /**
     * Fails on null and on any space character.
     */
    private static boolean checkNetName(String name) {
        if (name == null || name.indexOf(' ') != -1) {
            return false;
        }
        return true;
    }

    public double getDefaultMag() {
        return defaultMag;
    }

    public LeafCell getLeafcell() {
        return leafcell;
    }

    private static Rectangle toRectangle(int[] xy) {
        Point lowerLeft  = new Point(xy[0], xy[1]);
        Point upperRight = new Point(xy[4], xy[5]);
        Rectangle rect = new Rectangle(lowerLeft, upperRight);
        return rect;
    }

    /**
     * Bounding box over every (x, y) pair, so vertex order does not matter; expects an even number
     * of coordinates.
     */
    private static Rectangle toRectangle0(int[] xy) {
        int minx = xy[0];
        int miny = xy[1];
        int maxx = xy[0];
        int maxy = xy[1];
        for (int i = 0; i < xy.length; i += 2) {
            if (xy[i] < minx) {
                minx = xy[i];
            }
            if (xy[i + 1] < miny) {
                miny = xy[i + 1];
            }
            if (xy[i] > maxx) {
                maxx = xy[i];
            }
            if (xy[i + 1] > maxy) {
                maxy = xy[i + 1];
            }
        }
        Point lowerLeft = new Point(minx, miny);
        Point upperRight = new Point(maxx, maxy);
        Rectangle rect = new Rectangle(lowerLeft, upperRight);
        return rect;
    }

    /**
     * Configured internal-port width, height and horizontal pitch x, converted to GDS integer
     * units once at construction.
     */
    public static class InternalPort {
        private int width;
        private int height;
        private int x;

        public InternalPort(BigDecimal width, BigDecimal height, BigDecimal x) {
            this.width = CommonUtils.toGdsInt(width);
            this.height = CommonUtils.toGdsInt(height);
            this.x = CommonUtils.toGdsInt(x);
        }

    }
}
