/*
 * Package-private base whose subclasses compute a distance between two double arrays.
 */
package com.lansabex.tools.mc.util.knnsearch;

abstract class DistanceMetric {
	protected abstract double distance(final double[] a, final double[] b);
}
