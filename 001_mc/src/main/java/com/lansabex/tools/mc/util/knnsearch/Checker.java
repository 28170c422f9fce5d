/*
 * Generic check that reports, through usable, whether a given key is acceptable.
 */
package com.lansabex.tools.mc.util.knnsearch;

public interface Checker<T> {
	boolean usable(T key);
}
