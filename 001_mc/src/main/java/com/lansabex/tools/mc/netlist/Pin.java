/*
 * Describes a pin by its net, location and edge, and says whether it is an interface of a given
 * Symbol.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Point;

public interface Pin {
    Net getNet();

    Point location();

    boolean isInterface(Symbol symbol);
    
    @Override
    int hashCode();
    
    @Override
    boolean equals(Object obj);
    
    @Override
    String toString();
    
    Edge  edge();
}
