/*
 * Indexes rectangles per layer, each in its own two-dimensional interval tree, so a point lookup
 * finds the rectangle stored there. Each rectangle is wrapped in a PinBoundary whose availability
 * flag callers can switch to mark it as used.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.gds.dao.Boundary;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.util.IntervalTree2D;

import java.util.HashMap;
import java.util.Map;

public class PinDetector
{
	private Map<Layer, IntervalTree2D<Integer, PinBoundary>> boundaries = new HashMap<Layer, IntervalTree2D<Integer, PinBoundary>>();
	PinDetector()
	{
	}

	/**
	 * @param layer
	 * @param xy 5个点的格式
	 */
	public void put(Layer layer, int[] xy)
	{
		IntervalTree2D<Integer, PinBoundary> it = boundaries.get(layer);
		if (it == null)
		{
			it = new IntervalTree2D<Integer, PinBoundary>();
			boundaries.put(layer, it);
		}
		Boundary b = new Boundary(layer.getStreamNumber(), layer.getDataType(), xy);
		// Point 0 and point 2 (xy[4], xy[5]) are taken as opposite corners. For example, 0,0 10,0
		// 10,5 0,5 0,0 gives x 0..10 and y 0..5.
		it.insert(xy[0], xy[4], xy[1], xy[5], new PinBoundary(b));
	}

	public PinBoundary get(Layer layer, int x, int y)
	{
		IntervalTree2D<Integer, PinBoundary> it = boundaries.get(layer);
		if (it == null) return null;
		// A point query uses zero-width intervals on both axes. A layer with no rectangles returns
		// null.
		return it.quicksearch(x, x, y, y);
	}

	public static class PinBoundary
	{
		private Boundary boundary;
		/**
		 * A new PinBoundary always starts as available.
		 */
		private boolean available = true;

		PinBoundary(Boundary b)
		{
			boundary = b;
			available = true;
		}

		public void setAvailable(boolean b)
		{
			available = b;
		}

		public boolean isAvailable()
		{
			return available;
		}

		public Boundary getBoundary()
		{
			return boundary;
		}
	}
}
