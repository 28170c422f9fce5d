/*
 * Tallies an integer per key in a HashMap, adding a given amount on each call and reading back
 * zero for keys never counted.
 */
package com.lansabex.tools.mc.layout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Counter<T> {

    private Map<T, Integer> counter = new HashMap<>();
    
    public void count(T t) {
        count(t,1);
    }

    /**
     * A key seen for the first time is stored with i itself, so count(x, 3) on a new key gives 3;
     * a negative i lowers the total.
     */
    public void count(T t, int i) {
        Integer n = counter.get(t);
        if (n == null) {
            counter.put(t, i);
        } else {
            counter.put(t, n + i);
        }
    }

    public int get(T t) {
        Integer n = counter.get(t);
        return n == null ? 0 : n;
    }

    public Set<T> ketSet() {
        return counter.keySet();
    }

    public Set<Map.Entry<T, Integer>> entrySet() {
        return counter.entrySet();
    }
}
