/*
 * Holds one group of joined nets with their pin points, plus the unique net that BlockBuilder
 * assigns to the whole group.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Point;

import java.util.List;

public class ConnectedNet {

    private Net newnet;
    private List<Net> nets;
    private List<Point> pins;

    public Net getNewnet() {
        return newnet;
    }

    public void setNewnet(Net newnet) {
        this.newnet = newnet;
    }

    public ConnectedNet(List<Net> nets, List<Point> pins) {
        this.nets = nets;
        this.pins = pins;
    }

    public final List<Net> getNets() {
        return nets;
    }

    /**
     * Throws IndexOutOfBoundsException when the group has no nets.
     */
    public final Net getFirstNet() {
        return nets.get(0);
    }

    public final List<Point> getPins() {
        return pins;
    }

    public final boolean hasPinInterface() {
        if (pins.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        // Returns null instead of a string when no net list was given.
        if (nets == null) {
            return null;
        }

        return nets.toString();
    }
}
