/*
 * Contract for a pin of a net: its net and layer, its location as a line segment plus a separate
 * text point, the cell edge it sits on with a spacing from that edge, and its begin, center, end
 * and edge-spacing positions as BigDecimal values.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.layout.layermap.Layer;

import java.math.BigDecimal;

public interface Pin {
    public Net           getNet();
    public LineSegment   location();
    public Point         textLocation();
    public Layer         getLayer();
    public boolean       isInterface(LeafCell leafCell);
    public int           hashCode();
    public boolean       equals(final Object obj);
    public String        toString();
    public Edge          edge();
    public int           edgeSpacing();
    public String 		 getName(String name);
    
    public BigDecimal getCenterPosition();
    public BigDecimal getBeginPosition();
    public BigDecimal getEndPosition();
    public BigDecimal getEdgeSpacing();
}
