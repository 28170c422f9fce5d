/*
 * Finds the pins on neighbouring leaf cells that meet a given pin across a shared cell boundary.
 * Leaf cell boxes go into a 2D interval tree, and each cell keeps, per edge and layer, a 1D
 * interval tree of its pins keyed by their span along that edge. insert must be called for a leaf
 * cell before addPin or queryNet is used for any pin whose net belongs to it, because both look
 * the cell up in cellMap. queryNet searches the boxes overlapping the pin's cell, and for a
 * neighbour whose facing side lies on the same coordinate it returns that side's pins on the pin's
 * layer.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.IntervalTree;
import com.lansabex.tools.mc.util.IntervalTree2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Intersection {
    private IntervalTree2D<Integer, CellReference> it2D = new IntervalTree2D<>();
    /**
     * Keyed by identity, so two LeafCell objects that compare equal still get their own reference;
     * lookups must use the same object that was inserted.
     */
    private Map<LeafCell, CellReference> cellMap = new IdentityHashMap<>();

    public void insert(LeafCell lefcell) {
        CellReference cellRef = new CellReference(lefcell);
        // The stored box comes from the reference's left, right, bottom and top, the same bounds
        // that queryCell later searches with.
        it2D.insert(cellRef.left(), cellRef.right(), cellRef.bottom(), cellRef.top(), cellRef);
        cellMap.put(lefcell, cellRef);
    }

    public void addPin(Pin pin) {
        // Pins with edge NONE are never stored, so they also never appear in any query result.
        if (pin.edge() == Edge.NONE) {
            return;
        }
        CellReference cellRef = getCellReference(pin);
        cellRef.addPin(pin);
    }

    private CellReference getCellReference(Pin pin) {
        // A pin's cell is found through its net's leaf cell; if that cell was never inserted, this
        // returns null, and the caller fails with NullPointerException.
        return cellMap.get(pin.getNet().getLeafCell());
    }

    public List<Pin> queryNet(Pin pin) {
        List<Pin> result = new ArrayList<>();

        if (pin.edge() == Edge.NONE) {
            return result;
        }

        CellReference cellRef = getCellReference(pin);

        // The search uses the pin cell's own box, so the cell itself can appear in the result and
        // is skipped below; only cells whose facing side lies on the same coordinate pass the
        // boundary checks.
        List<CellReference> cells = queryCell(cellRef);
        for (CellReference cell : cells) {
            if (cell == cellRef) {
                continue;
            }

            // Each check pairs the pin's side with the neighbour's opposite side at the same
            // coordinate; for example, a LEFT pin on a cell with left 100 matches a neighbour
            // whose right is 100, and that neighbour's RIGHT-side pins are searched.
            if (cell.right() == cellRef.left() && pin.edge() == Edge.LEFT) {
                result.addAll(queryNet(Edge.RIGHT, pin, cell));
            }

            if (cell.left() == cellRef.right() && pin.edge() == Edge.RIGHT) {
                result.addAll(queryNet(Edge.LEFT, pin, cell));
            }

            if (cell.top() == cellRef.bottom() && pin.edge() == Edge.BOTTOM) {
                result.addAll(queryNet(Edge.TOP, pin, cell));
            }

            if (cell.bottom() == cellRef.top() && pin.edge() == Edge.TOP) {
                result.addAll(queryNet(Edge.BOTTOM, pin, cell));
            }
        }

        return result;
    }

    private List<CellReference> queryCell(CellReference cellRef) {
        return it2D.search(cellRef.left(), cellRef.right(), cellRef.bottom(), cellRef.top());
    }

    /**
     * Pins are matched only on the same layer, and the neighbour's tree for that layer is searched
     * with the pin's begin and end along the edge.
     */
    private List<Pin> queryNet(Edge edge, Pin pin, CellReference cell) {
        Map<Layer, IntervalTree<Integer, Pin>> map = cell.getPinOnEdge(edge);
        IntervalTree<Integer, Pin> it = map.get(pin.getLayer());
        if (it == null) {
            // No tree means no pin of that layer was ever added on that side of the cell.
            return Collections.emptyList();
        }

        return it.search(pin.location().begin(), pin.location().end());
    }

    private static class CellReference {
        LeafCell lefcell;
        Map<Edge, Map<Layer, IntervalTree<Integer, Pin>>> edges = new EnumMap<>(Edge.class);

        /**
         * All five edge maps are created up front, so edges.get returns a map for each of these
         * edges in addPin and getPinOnEdge.
         */
        CellReference(LeafCell lefcell) {
            this.lefcell = lefcell;
            edges.put(Edge.BOTTOM, new HashMap<Layer, IntervalTree<Integer, Pin>>());
            edges.put(Edge.TOP, new HashMap<Layer, IntervalTree<Integer, Pin>>());
            edges.put(Edge.LEFT, new HashMap<Layer, IntervalTree<Integer, Pin>>());
            edges.put(Edge.RIGHT, new HashMap<Layer, IntervalTree<Integer, Pin>>());
            edges.put(Edge.NONE, new HashMap<Layer, IntervalTree<Integer, Pin>>());
        }

        int left() {
            return lefcell.getX();
        }

        int bottom() {
            return lefcell.getY();
        }

        int right() {
            // Right and top are derived from origin plus size; for example, x 100 and width 50
            // give right 150. They are read from the leaf cell on each call rather than cached.
            return lefcell.getX() + lefcell.getWidth();
        }

        int top() {
            return lefcell.getY() + lefcell.getHeight();
        }

        void addPin(Pin pin) {

            Map<Layer, IntervalTree<Integer, Pin>> edgeMap = edges.get(pin.edge());

            // The per-layer tree is created on first use, so the first pin of a layer on an edge
            // starts a fresh tree.
            IntervalTree<Integer, Pin> it = edgeMap.get(pin.getLayer());
            if (it == null) {
                it = new IntervalTree<Integer, Pin>();
                edgeMap.put(pin.getLayer(), it);
            }
            
            // keep the pin with the larger edge spacing when intervals collide
            Pin t = it.insert(pin.location().begin(), pin.location().end(), pin);
            // insert hands back a pin or null; when it hands back a pin whose edgeSpacing is
            // smaller than the new pin's, that returned pin is inserted again over its own
            // interval.
            if (t != null && t.edgeSpacing() < pin.edgeSpacing()) {
                // The check keeps the message from being built when debug output is off, and it
                // needs Logger.logger to be set beforehand.
                if(Logger.logger.isDebugEnable()) {
                    Logger.logger.debug("Interval replace "+pin+" by "+t);
                }
                it.insert(t.location().begin(), t.location().end(), t);
            }
        }

        Map<Layer, IntervalTree<Integer, Pin>> getPinOnEdge(Edge e) {
            return edges.get(e);
        }

        @Override
        public String toString() {
            return lefcell.toString();
        }
    }
}
