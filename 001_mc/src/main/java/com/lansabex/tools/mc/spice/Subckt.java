/*
 * Holds a parsed subckt: its name, its ports in declaration order, the names of the subckts it
 * instances, and whether it contains devices. The lists are stored as given, not copied. beginPos
 * and endPos are set separately and give an inclusive byte range of the subckt's text, which
 * SpiceSubcktLoader2 slices out of its buffer.
 */
package com.lansabex.tools.mc.spice;

import java.util.List;

public class Subckt {

    private String name;
    private List<String> ports;
    private List<String> instances;
    private boolean hasDevice;
    private int beginPos;
    private int endPos;

    public String getName() {
        return name;
    }

    public List<String> getPorts() {
        return ports;
    }

    public List<String> getInstances() {
        return instances;
    }

    public Subckt(String name, List<String> ports, List<String> intances, boolean hasDevice) {
        this.name = name;
        this.ports = ports;
        this.instances = intances;
        this.hasDevice = hasDevice;
    }

    public boolean isEmpty() {
        // Empty means no instances and no devices. SpiceGenerator drops such cells unless
        // keepEmptyInstance is set.
        if (instances.size() == 0 && !hasDevice) {
            return true;
        }
        return false;
    }

    public int getBeginPos() {
        return beginPos;
    }

    public void setBeginPos(int beginPos) {
        this.beginPos = beginPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }
}
