/*
 * Maps a point and a slot number together to a Net, so different nets can be stored at one
 * location under different slots. Both put and get wrap their arguments in a private Entry key
 * that compares both fields, and a later put with the same point and slot replaces the earlier
 * net.
 */
package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * NET that link to the PIN-LAYER of the PG TRACK 
 * */
public class PinSet {
    Map<Entry, Net> map = new HashMap<Entry, Net>();
    
    public void put(Point p, int slot, Net net) {
        map.put(new Entry(p,slot), net);
    }
    
    public Net get(Point p, int slot) {
        return map.get(new Entry(p,slot));
    }
    
    private static class Entry {
        Point pt;
        int slot;
    
        Entry(Point pt, int slot) {
            super();
            this.pt = pt;
            this.slot = slot;
        }
    
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry e = (Entry)obj;
                if (pt.equals(e.pt) && slot ==e.slot) return true;
                else return false;
            }
            return super.equals(obj);
        }
        
        @Override
        public int hashCode()
        {
            // Widening the int hash to long sign-extends it, so bits >> 32 is 0 or -1 and the
            // result is the low word, complemented when the high half is all ones.
            long bits = pt.hashCode();
            bits ^= slot * 31;
            return (((int) bits) ^ ((int) (bits >> 32)));
        }
    }
}
