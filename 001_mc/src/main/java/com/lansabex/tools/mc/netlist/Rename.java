package com.lansabex.tools.mc.netlist;

/**
 * A net name to change, from the floorplan's change/rename element: the same
 * as the layout's.
 */
public class Rename extends com.lansabex.tools.mc.layout.Rename {

    /**
     * Both names go to the layout Rename unchanged.
     */
    public Rename(String oldName, String newName) {
        super(oldName, newName);
    }
}
