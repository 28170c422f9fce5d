/*
 * Groups a list of nets with the list of pins they connect to, plus one further net that callers
 * can attach afterwards through setNewnet.
 */
package com.lansabex.tools.mc.layout;

import java.util.List;

public class ConnectedNet {

    private Net newnet;

    public Net getNewnet() {
        return newnet;
    }

    public void setNewnet(Net newnet) {
        this.newnet = newnet;
    }

    private List<Net> nets;
    private List<Pin> pins;

    public ConnectedNet(List<Net> nets, List<Pin> pins) {
        this.nets = nets;
        this.pins = pins;
    }

    public final List<Net> getNets() {
        return this.nets;
    }

    /**
     * Expects at least one net; with an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public final Net getFirstNet() {
        return this.nets.get(0);
    }

    public final List<Pin> getPins() {
        return this.pins;
    }

    public final boolean hasPinInterface() {
        if (pins.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prints an empty bracket pair when nets is null, and otherwise the list's own format.
     */
    @Override
    public final String toString() {
        if (nets == null) {
            return "[]";
        }
        return nets.toString();
    }
}
