/*
 * Orders pins by the edge they effectively lie on, then by position, relative to a region given by
 * a location and size. A pin keeps its declared edge only if its cell's boundary, pushed out by
 * the pin's edge spacing, meets the matching side of that region; otherwise it counts as NONE,
 * while INTERNAL is always kept. Pins on different effective edges order by Edge's enum order.
 */
package com.lansabex.tools.mc.layout.comparator;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Pin;
import com.lansabex.tools.mc.util.CommonUtils;

import java.util.Comparator;

/**
 * Pin comparator
 *
 */
public class PinComparator implements Comparator<Pin> {
	private Size size;
	private Point location;
	
	/**
	 * Constructor
	 * 
	 * @param location
	 * @param size
	 */
	public PinComparator(Point location, Size size) {
		this.location = location;
		this.size = size;
	}
	
	public final int compare(Pin o1, Pin o2) {
		Edge e1 = getEdge(o1); 
	    Edge e2 = getEdge(o2);
	    // 같은 edge의 pin은 위치로, NONE edge의 pin은 text 좌표로 비교
	    if(e1==e2 && e1!=Edge.NONE) {
		    LineSegment p1 = o1.location();
		    LineSegment p2 = o2.location();
		    int cmp = CommonUtils.cmp(p1.begin(), p2.begin());
		    if(cmp==0) cmp = CommonUtils.cmp(p1.end(), p2.end());
			return cmp;
		} else if(e1==e2 && e1==Edge.NONE) {
			Point p1 = o1.textLocation();
			Point p2 = o2.textLocation();
			int cmp = CommonUtils.cmp(p1.getX(), p2.getX());
			if(cmp==0) cmp = CommonUtils.cmp(p1.getY(), p2.getY());
			return cmp;
		} 
		return e1.compareTo(e2);
	}

	/**
	 * pin에 정의된 edge 규칙을 확인하여 해당 edge를 반환
	 * 
	 * @param pin
	 * @return
	 */
	private Edge getEdge(Pin pin) {
		LeafCell lefCell = pin.getNet().getLeafCell();
		switch(pin.edge()){
		case BOTTOM :
			// E.g. a cell at y=100 with spacing 20 matches a region at y=80.
			if (lefCell.getY() - pin.edgeSpacing() == location.getY()) {
				return Edge.BOTTOM;
            }
			break;
		case LEFT :
			if (lefCell.getX() - pin.edgeSpacing() == location.getX()) {
				return Edge.LEFT;
            }
			break;
		case TOP :
			// E.g. a cell at y=100 with height 50 and spacing 10 reaches 160, matching a region at
			// y=80 of height 80.
			if (lefCell.getY() + lefCell.getHeight() + pin.edgeSpacing() == location.getY() + size.getHeight()) {
				return Edge.TOP;
            }
			break;
		case RIGHT :
			if (lefCell.getX() + lefCell.getWidth() + pin.edgeSpacing() == location.getX() + size.getWidth()) {
				return Edge.RIGHT;
            }
			break;
		case INTERNAL : 
			return Edge.INTERNAL;	
		default :
			break;
		}
		return Edge.NONE;
	}
}
