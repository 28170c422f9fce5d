/*
 * A placement of a referenced leaf cell with a rotation. It builds its own xdec data from a source
 * leaf cell by rotating each stored point and box into its own frame. Each rotation is taken
 * relative to the source cell's size. Results go into the maps this object inherits, and the
 * source cell's maps are only read.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.netlist.NetlistReference;
import com.lansabex.tools.mc.layout.xdec.XDecEntry;
import com.lansabex.tools.mc.layout.xdec.XDecGeometry;
import com.lansabex.tools.mc.layout.xdec.XDecMarker;
import com.lansabex.tools.mc.util.CommonUtils;

import java.util.List;
import java.util.Map;

public class LeafCellReference extends LeafCell implements NetlistReference {

    private String refName;
    private Rotation rotation;

    public LeafCellReference(String name, String refName, Rotation rotation) {
        super(name);
        this.refName = refName;
        this.rotation = rotation;
    }

    public final String refName() {
        return refName;
    }

    public final Rotation getRotation() {
        return this.rotation;
    }

    @Override
    public String toString() {
        return String.format("LeafCellReference[name=%s,refname=%s,location=%s,size=%s,rotation=%s]",
                      getName(), refName(), getLocation(), getSize(), getRotation());
    }

	/**
	 * Each point in the source cell's xdecMap is rotated within the source cell's size and put
	 * under the same key here, replacing any point already held for that key.
	 */
	public void updateXdecViaBox(LeafCell leafcell) {
		Size boundary = leafcell.getSize();
		for(Map.Entry<XDecEntry, Point> xdecEntry : leafcell.xdecMap.entrySet()) {
			Point p1 = xdecEntry.getValue();
			Point p2 = rotation.transform(p1, boundary);
			xdecMap.put(xdecEntry.getKey(), p2);
		}
	}

	/**
	 * For each xdec geometry in the source cell, rotates both the anchor point and the box, then
	 * does the same for the box of each marker, writing the results into this object.
	 */
	public void updateXdecViaBox2(LeafCell leafcell) {
		Size boundary = leafcell.getSize();
		for(Map.Entry<XDecEntry, List<XDecGeometry>> xdecEntry :
				leafcell.xdecMap2.entrySet()) {
			for(XDecGeometry xg1 : xdecEntry.getValue()) {
				Point p1 = xg1.getPoint();
				Point p2 = rotation.transform(p1, boundary);

				Rectangle rect1 = xg1.getRectangle();
				Point ll1 = rect1.getLowerLeft();
				Point p3 = rotation.transform(ll1, boundary);
				Point ur1 = rect1.getUpperRight();
				Point p4 = rotation.transform(ur1, boundary);
				// Rotation can change which corner is lowest or leftmost, so the box is rebuilt
				// from the per-axis min and max of the two rotated corners; e.g. rotated corners
				// (8,0) and (6,4) give lower-left (6,0) and upper-right (8,4).
				Point ll2 = new Point(CommonUtils.minX(p3,p4), CommonUtils.minY(p3,p4));
				Point ur2 = new Point(CommonUtils.maxX(p3,p4), CommonUtils.maxY(p3,p4));
				Rectangle rect2 = new Rectangle(ll2, ur2);
				XDecGeometry xg2 = new XDecGeometry(p2, rect2);
				xdecMap2.put(xdecEntry.getKey(), xg2);
			}
		}
		for(Map.Entry<String, XDecMarker> markerEntry :
				leafcell.xdecMaker.entrySet()) {
			XDecMarker xm1 = markerEntry.getValue();
			Rectangle rect1 = xm1.getRectangle();
			Point ll1 = rect1.getLowerLeft();
			Point p3 = rotation.transform(ll1, boundary);
			Point ur1 = rect1.getUpperRight();
			Point p4 = rotation.transform(ur1, boundary);
			Point ll2 = new Point(CommonUtils.minX(p3,p4), CommonUtils.minY(p3,p4));
			Point ur2 = new Point(CommonUtils.maxX(p3,p4), CommonUtils.maxY(p3,p4));
			Rectangle rect2 = new Rectangle(ll2, ur2);
			// The rotated marker is stored under its own name, which it takes from the source map
			// key.
			XDecMarker xm2 = new XDecMarker(markerEntry.getKey(), rect2);
			xdecMaker.put(xm2.getName(), xm2);
		}
	}
}
