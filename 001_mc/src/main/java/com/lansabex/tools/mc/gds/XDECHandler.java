/*
 * Reads one structure's records and turns its labels into xdec markers and xdec-to-address links
 * on the given leaf cell. Boundaries on the xdec layer go into a PinDetector as they arrive, and
 * labels on that layer are buffered. Only endstr pairs each buffered label with a stored boundary
 * and writes the results into the cell. A label's text picks its meaning: a "_marker" suffix makes
 * a marker, and otherwise "xdec-address" makes a link.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.gds.dao.Text;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.layout.LeafCell;
import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerMap;
import com.lansabex.tools.mc.layout.xdec.XDecGeometry;
import com.lansabex.tools.mc.layout.xdec.XDecMarker;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.BusBitCharacters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XDECHandler implements StructureHandler {

	private PinDetector pindetector = new PinDetector();
	private LayerMap layerMap;
	private LeafCell leafcell;
	private List<Text> texts = new ArrayList<Text>();
	/**
	 * Address names in this set are turned into nets without a separate bus index.
	 */
	private Set<String> pinNoIndexList = new HashSet<String>();

	XDECHandler(LeafCell leafcell, LayerMap layerMap, Set<String> pinNoIndexList) {
		this.layerMap = layerMap;
		this.leafcell = leafcell;
		this.pinNoIndexList = pinNoIndexList;
	}

	@Override
	public void aref(String sname, boolean mx, double mag, double angle, short col, short row, int[] xy) {

	}

	@Override
	public void bgnstr(String strname) {
	}

	@Override
	public void boundary(short layer, short datatype, int[] xy) {
		// The layer is looked up before the check, but it is stored only when the pair is an xdec
		// layer.
		Layer xdecLayer = layerMap.getLayer(layer, datatype);
		if(layerMap.isXdecLayer(layer, datatype)) {
			pindetector.put(xdecLayer, xy);
		}
	}

	@Override
	public void endstr(String strname) {
		// Matching waits until the structure ends so that every boundary is stored, whatever order
		// the boundary and text records arrive in.
		Layer xdecLayer = layerMap.getXdecLayer();
		for(Text t : texts) {
			// Texts whose position finds no stored boundary on the xdec layer are skipped
			// silently.
			PinDetector.PinBoundary pinb = pindetector.get(xdecLayer, t.getX(), t.getY());
			if(pinb == null) {
				continue;
			}

			Rectangle rect = toRectangle(pinb.getBoundary().getXy());
			// The suffix test ignores case, so "Foo_MARKER" gives the marker name "foo".
			// Non-marker text is split from the original, unlowered string.
			String text = t.getString().toLowerCase();
			if(text.endsWith("_marker")) {
				Logger.logger.debug("Found marker pin " + text);
				int i = text.indexOf("_marker");
				String marker_text = text.substring(0, i);
				XDecMarker m = new XDecMarker(marker_text, rect);
				leafcell.addXdecMarker(m);
			} else {
				// The split uses the first '-': "xd[3]-a5" gives xdec "xd[3]" and address "a5".
				// Text with no '-' is logged and skipped.
				int i = t.getString().indexOf("-");
				if(i == -1) {
					Logger.logger.error("Xdec string in pgm cell do not contains - %s", t.getString());
					continue;
				}

				// Xdec and address must do not have space
				String xdec = t.getString().substring(0, i);
				if (!checkNetName(xdec)) {
					String msg = String.format("The net xdec \"%s\" in cell %s_pgm contains a space.",xdec, leafcell.getName());
					Logger.logger.error(msg);
					throw new IllegalArgumentException(msg);
				}

				String address = t.getString().substring(i + 1);
				if (!checkNetName(address)) {
					String msg = String.format("The net address \"%s\" in cell %s_pgm contains a space.",address, leafcell.getName());
					Logger.logger.error(msg);
					throw new IllegalArgumentException(msg);
				}

				// The xdec name is parsed with its bus-bit character so the lookup uses the same
				// full name the cell stores. An unknown xdec net skips the label.
				Net.Entry xne = Net.Entry.valueOf(xdec, BusBitCharacters.getBusBitCharacter(xdec));
				Net xdecNet = leafcell.getNet(xne.fullName());
				if(xdecNet == null) {
					Logger.logger.debug(String.format("Found the net xdec %s in cell %s_pgm but not exist in %s", xdec, leafcell.getName(), leafcell.getName()));
					continue;
				}

				// The address is looked up by its raw string. A missing one is created as an
				// ADDRESS net from the parsed base name and index.
				Net addressNet = leafcell.getNet(address);
				if(addressNet == null) {
					Logger.logger.debug(String.format("Found the net address %s in cell %s_pgm but not exist in %s", address, leafcell.getName(), leafcell.getName()));

					Net.Entry ne = Net.Entry.valueOf(address, BusBitCharacters.getBusBitCharacter(address));
					if(pinNoIndexList.contains(address)) {
						// For listed names the entry is rebuilt from its full name alone through
						// the one-argument constructor.
						ne = new Net.Entry(ne.fullName());
					}

					addressNet = leafcell.addNet(Net.Type.ADDRESS, ne.baseName(), ne.index());
				}

				Point pt = new Point(t.getX(), t.getY());
				XDecGeometry xg = new XDecGeometry(pt, rect);
				// Links the two nets by their full names, keeping the label point and the pin
				// rectangle as geometry.
				leafcell.addXdecVia2(xdecNet.fullName(), addressNet.fullName(), xg);
			}
		}
	}

	@Override
	public void path() {
	}

	@Override
	public void sref(String sname, boolean mx, double mag, double angle, int x, int y) {
	}

	@Override
	public void text(short layer, short texttype, byte font, byte vjust, byte hjust, short pathtype,
			int width, boolean mx, boolean absmag, boolean absangle, double mag, double angle, int x,
			int y, String string) {
	// Only labels on an xdec layer are kept. Everything else is dropped here.
	if(layerMap.isXdecLayer(layer, texttype)) {
			Text t = new Text(layer, texttype, font, vjust, hjust, pathtype, width, mx, absmag, absangle, mag, angle, x, y, string);
			texts.add(t);
		}
	}

	private static boolean checkNetName(String name) {
		// A null name counts as invalid, the same as a name containing a space.
		if (name == null || name.indexOf(' ') != -1) {
			return false;
		}
		return true;
	}

	/**
	 * Takes vertex 0 as the lower-left corner and vertex 2 as the upper-right corner, so xy must
	 * hold at least three points. For the ring (0,0),(0,5),(4,5),... this gives (0,0)-(4,5).
	 */
	private static Rectangle toRectangle(int[] xy) {
		Point lowerLeft = new Point(xy[0], xy[1]);
		Point upperRight = new Point(xy[4], xy[5]);
		Rectangle rect = new Rectangle(lowerLeft, upperRight);
		return rect;

	}
}
