/*
 * Collects, for each structure, a BitMapCell holding its border size, origin and the placements of
 * other structures inside it, driven by StructureHandler callbacks. bgnstr opens a new cell in
 * currentCell, boundary on a border layer sets that cell's size and origin, sref and aref add
 * BitMapInst records to it, and endstr files it in hashMapCell under its name. Path and text
 * events are ignored. Calls must arrive as bgnstr, then elements, then endstr, and setLayerMap
 * must come before any boundary call.
 */
package com.lansabex.tools.mc.gds.bitmap;

import com.lansabex.tools.mc.gds.StructureHandler;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rotation;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.layermap.LayerMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitMapHandler implements StructureHandler {

	/**
	 * Finished cells keyed by structure name; a later structure with the same name replaces the
	 * earlier entry.
	 */
	private Map<String, BitMapCell> hashMapCell = new HashMap<String, BitMapHandler.BitMapCell>();
	/**
	 * The cell being filled between bgnstr and endstr; it is not cleared by endstr.
	 */
	private BitMapCell currentCell;
	private LayerMap layermap;

	public void setLayerMap(LayerMap layermap) {
		this.layermap = layermap;
	}

	public Map<String, BitMapCell> getHashMapCell() {
		return hashMapCell;
	}

	@Override
	public void bgnstr(String strname) {
		currentCell = new BitMapCell(strname);
	}

	@Override
	public void boundary(short layer, short datatype, int[] xy) {
		// Width and height assume xy[4..5] is the corner opposite xy[0..1], as in a rectangle
		// listed left-bottom, right-bottom, right-top, e.g. {0,0,100,0,100,50,...} gives size
		// 100x50 at origin (0,0).
		if (layermap.isBorderLayer(layer, datatype)) {
			currentCell.setSize(xy[4] - xy[0], xy[5] - xy[1]);
			currentCell.setOrigin(new Point(xy[0], xy[1]));
		}
	}

	@Override
	public void path() {
	}

	@Override
	public void sref(String sname, boolean mx, double mag, double angle,
			int x, int y) {
		currentCell.addInst(sname, mx, mag, angle, x, y);
	}

	@Override
	public void aref(String sname, boolean mx, double mag, double angle,
			short col, short row, int[] xy) {
		// Any angle other than exactly 0 or 180 takes the rotated branch, so the pitch comes from
		// the other corner pair of xy.
		if (angle != 0 && angle != 180) {
			// rotated array: columns step along y, rows step along x
			int rowlength = (xy[3] - xy[1]) / col;
			int collenght = (xy[4] - xy[0]) / row;

			int origx = xy[0];
			int origy = xy[1];
			for (int i = 0; i < col; ++i) {
				for (int j = 0; j < row; ++j) {
					currentCell.addInst(sname, mx, mag, angle, origx + j
							* collenght, origy);
				}
				origy += rowlength;
			}
		} else {
			// Unrotated case: for col=3, row=2, xy={0,0,300,0,0,200}, collenght=100 and
			// rowlength=100, giving six placements from (0,0) to (200,100), row by row.
			int rowlength = (xy[5] - xy[1]) / row;
			int collenght = (xy[2] - xy[0]) / col;

			int origx = xy[0];
			int origy = xy[1];
			for (int i = 0; i < row; ++i) {
				for (int j = 0; j < col; ++j) {
					currentCell.addInst(sname, mx, mag, angle, origx + j
							* collenght, origy);
				}
				origy += rowlength;
			}
		}
	}

	@Override
	public void text(short layer, short texttype, byte font, byte vjust,
			byte hjust, short pathtype, int width, boolean mx, boolean absmag,
			boolean absangle, double mag, double angle, int x, int y,
			String string) {
	}

	@Override
	public void endstr(String strname) {
		// Stored under the name given to bgnstr; the strname argument here is not checked against
		// it.
		hashMapCell.put(currentCell.cellName, currentCell);
	}

	public static class BitMapCell {
		String cellName;
		List<BitMapInst> instList;
		Size size;
		Point origin;

		public BitMapCell(String cellName) {
			this.cellName = cellName;
			this.instList = new ArrayList<BitMapInst>();
			this.size = new Size();
		}

		public void setSize(double width, double height) {
			// Casting truncates each dimension toward zero before it is stored.
			this.size.setSize((int) width, (int) height);
		}

		public void setOrigin(Point origin) {
			this.origin = origin;
		}

		public Point getOrigin() {
			return this.origin;
		}

		public String getCellName() {
			return this.cellName;
		}

		public List<BitMapInst> getInstList() {
			return this.instList;
		}

		public Size getSize() {
			return this.size;
		}

		/**
		 * Only exact angles 0, 90, 180 and 270 map to a rotation; any other angle keeps R0,
		 * whether or not mx is set. With mx set, 180 maps to MY and 270 to MYR90. mag is not
		 * stored.
		 */
		public void addInst(String sname, boolean mx, double mag, double angle,
				int x, int y) {
			Rotation rot = Rotation.R0;
			if (mx == false) {
				if (angle == 0) {
					rot = Rotation.R0;
				} else if (angle == 90) {
					rot = Rotation.R90;
				} else if (angle == 180) {
					rot = Rotation.R180;
				} else if (angle == 270) {
					rot = Rotation.R270;
				}

			} else {
				if (angle == 0) {
					rot = Rotation.MX;
				} else if (angle == 90) {
					rot = Rotation.MXR90;
				} else if (angle == 180) {
					rot = Rotation.MY;
				} else if (angle == 270) {
					rot = Rotation.MYR90;
				}
			}

			BitMapInst inst = new BitMapInst(sname, rot, new Point(x, y));
			instList.add(inst);
		}

	}

	public static class BitMapInst {
		String cellName;
		Rotation rot;
		Point origin;

		public BitMapInst(String cellName, Rotation rot, Point origin) {
			this.cellName = cellName;
			this.rot = rot;
			this.origin = origin;
		}

		public String getCellName() {
			return this.cellName;
		}

		public Rotation getRotation() {
			return this.rot;
		}

		public Point getOrigin() {
			return this.origin;
		}
	}

}
