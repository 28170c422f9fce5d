package com.lansabex.tools.mc.util;

import java.util.List;

/**
 * Interval tree of closed intervals [low, high]: the one-dimensional form of
 * {@link IntervalTree2D}, which holds each interval as both of its dimensions.
 */
public class IntervalTree<K, V> {
    private final IntervalTree2D<K, V> tree = new IntervalTree2D<K, V>();

    /**
     * Inserts a value; returns the value it replaces (the one at the same low bound), or null.
     */
    public V insert(K low, K high, V value) {
        return tree.insert(low, high, low, high, value);
    }

    /**
     * Returns a value whose interval overlaps [low, high], or null.
     */
    public V quicksearch(K low, K high) {
        return tree.quicksearch(low, high, low, high);
    }

    /**
     * Returns all values whose intervals overlap [low, high].
     */
    public List<V> search(K low, K high) {
        return tree.search(low, high, low, high);
    }
}
