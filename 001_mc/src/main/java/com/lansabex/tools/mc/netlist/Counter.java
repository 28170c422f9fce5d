/*
 * Tallies how often each key has been counted; get returns 0 for a key that was never counted.
 */
package com.lansabex.tools.mc.netlist;

import java.util.HashMap;
import java.util.Map;

public class Counter<T> {

    private Map<T, Integer> counter = new HashMap<T, Integer>();

    public void count(T t) {
        Integer n = counter.get(t);
        if (n == null)
            counter.put(t, 1);
        else
            counter.put(t, n + 1);
    }

    public int get(T t) {
        Integer n = counter.get(t);
        return (n == null) ? 0 : n.intValue();
    }

}
