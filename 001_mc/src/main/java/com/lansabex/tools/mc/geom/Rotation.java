/*
 * Describes eight cell orientations, each a rotation angle with at most one mirror flag, and maps
 * points, sizes, edges and positions along an edge through them. Point mapping adds the boundary
 * width or height back in, so a point inside the box lands inside the turned box with non-negative
 * coordinates. Orientations combine through a lookup table filled once in the static initializer,
 * and inverse reuses that table. getOrgLocation chains inverse with the edge-position transform to
 * undo an orientation.
 */
package com.lansabex.tools.mc.geom;

import java.util.HashMap;
import java.util.Map;

public enum Rotation {	
	R0(0, false, false),
	R90(90, false, false),
	R180(180, false, false),
	R270(270, false, false),
	
	MY(0, false, true),
	MYR90(90, false, true),
	
	MX(0, true, false),
	MXR90(90, true, false);
	
	private final int angle;
	private final boolean mx;
	private final boolean my;
	/**
	 * Keyed by the two operand names joined with an underscore; it holds one entry for each of the
	 * 49 ordered pairs of non-R0 values.
	 */
	private static Map<String, Rotation> map;
	
	public int getAngle() {
		return angle;
	}
	
	
	public boolean isMirrorX() {
		return mx;
	}
	
	
	public boolean isMirrorY() {
		return my;
	}
	
	
	/**
	 * Reports a mirror for either flag; getGdsAngle adds 180 for a Y mirror, so MY comes out as
	 * mirror at 180 and MYR90 as mirror at 270.
	 */
	public boolean getGdsMx() {
		if (mx || my) {
			return true;		
		} else {
			return false;
		}
	}
	
	public double getGdsAngle() {
		if (my) {
			return angle + 180.0d;
		} else {
			return angle;
		}
	}
	
	
	Rotation(int angle, boolean mx, boolean my) {
		this.angle = angle;
		this.mx = mx;
		this.my = my;
	}
	
	
	static {
		map = new HashMap<String, Rotation>();
		
		map.put("R90_R90", R180);
		map.put("R90_R180", R270);
		map.put("R90_R270", R0);
		map.put("R90_MX", MYR90);
		map.put("R90_MY", MXR90);
		map.put("R90_MXR90", MX);
		map.put("R90_MYR90", MY);
		
		map.put("R180_R90", R270);
		map.put("R180_R180", R0);
		map.put("R180_R270", R90);
		map.put("R180_MX", MY);
		map.put("R180_MY", MX);
		map.put("R180_MXR90", MYR90);
		map.put("R180_MYR90", MXR90);
		
		map.put("R270_R90", R0);
		map.put("R270_R180", R90);
		map.put("R270_R270", R180);
		map.put("R270_MX", MXR90);
		map.put("R270_MY", MYR90);
		map.put("R270_MXR90", MY);
		map.put("R270_MYR90", MX);
		
		map.put("MX_R90", MXR90);
		map.put("MX_R180", MY);
		map.put("MX_R270", MYR90);
		map.put("MX_MX", R0);
		map.put("MX_MY", R180);
		map.put("MX_MXR90", R90);
		map.put("MX_MYR90", R270);
		
		map.put("MY_R90", MYR90);
		map.put("MY_R180", MX);
		map.put("MY_R270", MXR90);
		map.put("MY_MX", R180);
		map.put("MY_MY", R0);
		map.put("MY_MXR90", R270);
		map.put("MY_MYR90", R90);
		
		map.put("MXR90_R90", MY);
		map.put("MXR90_R180", MYR90);
		map.put("MXR90_R270", MX);
		map.put("MXR90_MX", R270);
		map.put("MXR90_MY", R90);
		map.put("MXR90_MXR90", R0);
		map.put("MXR90_MYR90", R180);
		
		map.put("MYR90_R90", MX);
		map.put("MYR90_R180", MXR90);
		map.put("MYR90_R270", MY);
		map.put("MYR90_MX", R90);
		map.put("MYR90_MY", R270);
		map.put("MYR90_MXR90", R180);
		map.put("MYR90_MYR90", R0);
	}
	
	/**
	 * Turns or mirrors a point inside a w by h box, then shifts it back into the result box.
	 * Example: R90 with w=4 and h=2 sends (1,0) to (2-0, 1) = (2,1).
	 */
	public Point transform(Point pt, Size boundary) {
		int x = pt.getX();
		int y = pt.getY();
		
		int w = boundary.getWidth();
		int h = boundary.getHeight();

		switch (this) {
			case R0 : {
				return new Point(x, y);
			}
			case R90 : {
				return new Point(-y + h, x);
			}
			case R180 : {
				return new Point(-x + w, -y + h);
			}
			case R270 : {
				return new Point(y, -x + w);
			}
			case MY : {
				return new Point(-x + w, y);
			}
			case MYR90 : {
				return new Point(-y + h, -x + w);
			}
			case MX : {
				return new Point(x, -y + h);
			}
			case MXR90 : {				
				return new Point(y, x);
			}
			default : throw new IllegalArgumentException();
		}
	}
	
	
	/**
	 * Adds the boundary height or width to the placement point exactly where the point transform
	 * above adds them; R0 and MXR90 return pt unchanged.
	 */
	public Point getInstanceOrigin(Point pt, Size boundary) {
		switch (this) {
		case R0 : {
			return pt;
		}
		case R90 : {
			return new Point(pt.getX() + boundary.getHeight(), pt.getY());
		}
		case R180 : {			
			return new Point(pt.getX() + boundary.getWidth(), pt.getY() + boundary.getHeight());
		}
		case R270 : {
			return new Point(pt.getX(), pt.getY() + boundary.getWidth());
		}
		case MY : {
			return new Point(pt.getX() + boundary.getWidth(), pt.getY());
		}
		case MYR90 : {
			return new Point(pt.getX() + boundary.getHeight(), pt.getY() + boundary.getWidth());
		}
		case MX : {
			return new Point(pt.getX(), pt.getY() + boundary.getHeight());
		}
		case MXR90 : {				
			return pt;
		}
		default : return pt;
	}
	}
	
	
	public Size transform(Size sz) {
		// Quarter turns swap width and height; other angles keep them.
		if (angle == 90 || angle == 270) {			
			return new Size(sz.getHeight(), sz.getWidth());
		} else {
			return sz.getSize();
		}
	}


	public Edge transform(Edge e) {
		if (e == Edge.NONE || e == Edge.INTERNAL) {
			return e;
		}
		
		// One step along this ring is one 90-degree turn, and two steps give the opposite edge.
		Edge[] edges = new Edge[] {Edge.BOTTOM, Edge.RIGHT, Edge.TOP, Edge.LEFT};
		int i = 0;
		switch (e) {
			case BOTTOM : {
				i = 0;
				break;
			}
			case RIGHT : {
				i = 1;
				break;
			}
			case TOP : {
				i = 2;
				break;
			}
			case LEFT : {
				i = 3;
				break;
			}
			default : {
				break;
			}
		}
		
		// A mirror moves only the edges that lie across its axis, and this happens before the turn
		// is added. Example: MYR90 on LEFT gives 3+2+1 = 6, and 6 % 4 = 2, which is TOP.
		if (my && (e == Edge.LEFT || e == Edge.RIGHT)) {
			i += 2;
		}
		
		if (mx && (e == Edge.BOTTOM || e == Edge.TOP)) {
			i += 2;
		}
		
		i += angle / 90;
		
		return edges[i % 4];
	}
	
	public Rotation plus(Rotation r) {
		if (this == R0) { return r; }
		if (r == R0) { return this; }
		
		// R0 on either side was handled above, so the key is always found here. Example: R90 plus
		// MX looks up "R90_MX" and gives MYR90.
		String key = name() + "_" + r.name();
		Rotation r1 = map.get(key);
		if (r1 == null) {
			throw new Error("Method plus implements failed for " + key);
		}
		
		return r1;
	}
	
	public Rotation inverse() {
		// A mirrored value is inverted as R(nAngle) combined with its mirror through the table.
		// For MXR90, nAngle is 270, and "R270_MX" gives MXR90, so it is its own inverse.
		int nAngle = (360 - this.angle) % 360;
		boolean nMx = this.mx;
		boolean nMy = this.my;
		
		if (nMx == false && nMy == false) {
			return Rotation.valueOf("R" + nAngle);
		} else if (nMx && nMy) {
			nAngle = (nAngle + 180) % 360;
			return Rotation.valueOf("R" + nAngle);
		} else if (nMx) {
			return nAngle == 0 ? MX : map.get("R" + nAngle + "_MX");
			
		} else if (nMy) {
			return nAngle == 0 ? MY : map.get("R" + nAngle + "_MY");
		}
		
		return null;
	}
	
	public Edge retransformEdge(Edge edge) {
		if (edge.equals(Edge.NONE)) {
			return edge;
		}
		
		// Unlike transform(Edge), the turn is added first. The mirror then picks by the parity of
		// the turned id: mx flips even ids and my flips odd ones.
		int edgeId = edge.getEdgeId();
		int extra = angle / 90;
		edgeId = (edgeId + extra) % 4;
		
		if (mx && edgeId % 2 == 0) {
			edgeId = (edgeId + 2) % 4;
		}
		
		if (my && edgeId % 2 != 0) {
			edgeId = (edgeId + 2) % 4;
		}

		return Edge.getEdge(edgeId);
	}

	
	public Integer transform(int location, Edge edge, Size size) {
		// Makes a point on the edge, maps it, and reads the coordinate along the mapped edge: x
		// for BOTTOM and TOP, y for LEFT and RIGHT. When no point comes back, the position is
		// returned as it was.
		Point p = edge.getPoint(location, size);
		
		if (p == null) {
			return location;
		}

		Point np = transform(p, size);
		Edge nEdge = transform(edge);
		
		switch (nEdge) {
			case BOTTOM : {
				return np.getX();
			}
			
			case TOP : {
				return np.getX();
			}
			
			case LEFT : {
				return np.getY();
			}
			
			case RIGHT : {
				return np.getY();
			} 
			
			default : {
				return location;
			}
		}
	}
	
	public int getOrgLocation(Point curCellLocation, int curLocalOnEdge, Edge curEdge, Size curSz) {
		int orgLocalOnEdge = curLocalOnEdge;
		
		// Makes the position local to the cell by subtracting the cell origin's coordinate along
		// this edge. It is then mapped with the inverse orientation and the given size.
		if (curEdge == Edge.BOTTOM || curEdge == Edge.TOP) {
			orgLocalOnEdge -= curCellLocation.getX();
		} else {
			orgLocalOnEdge -= curCellLocation.getY();			
		}
		
		Rotation invR = inverse();
		return invR.transform(orgLocalOnEdge, curEdge, curSz);
	}
}
