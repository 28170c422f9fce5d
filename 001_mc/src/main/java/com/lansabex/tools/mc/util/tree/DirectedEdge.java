/*
 * Read-only edge exposing its source and target nodes.
 */
package com.lansabex.tools.mc.util.tree;

public interface DirectedEdge<E> {
	E from();
	E to();
	String toString();
	boolean equals(Object o);
	int hashCode();
}
