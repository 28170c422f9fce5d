/*
 * Models one rectangular layout cell, given by a location and a size, together with the nets it
 * owns. Nets are stored by full name, which is the base name plus the index wrapped in the cell's
 * bus-bit characters. Nets are created only through addNet, as inner NetImpl objects tied to this
 * cell. Each pin registers itself in its net's edge list or non-edge list when it is constructed.
 * The rename, reindex and remove operations all edit the nets map in place and can merge pins into
 * other nets. getPin rebuilds a per-edge, per-layer index of every pin on each call, so its
 * results always reflect the nets at the moment of the call.
 */
package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.layout.layermap.LayerName;
import com.lansabex.tools.mc.layout.netlist.Netlist;
import com.lansabex.tools.mc.layout.netlist.NetlistReference;
import com.lansabex.tools.mc.layout.xdec.XDecEntry;
import com.lansabex.tools.mc.layout.xdec.XDecGeometry;
import com.lansabex.tools.mc.layout.xdec.XDecMarker;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.CommonUtils;
import com.lansabex.tools.mc.util.MultiMap;
import com.lansabex.tools.mc.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Equality and hashing of a cell go by name alone, and each NetImpl hash includes the hash of its
 * owning cell.
 */
public class LeafCell implements Netlist {

	/**
	 * Starts at a default Point with a default Size, and uses BusBitCharacters.NONE for net full
	 * names.
	 */
	public LeafCell(String cellName) {

		this(cellName, new Point(), new Size());

	}


	/**
	 * busBitCharacters keeps its NONE default here, so lchar and rchar keep the values their field
	 * initializers gave them.
	 */
	public LeafCell(String cellName, Point location, Size size) {

		this.name = cellName;
		this.location = location;
		this.size = size;

	}

	public LeafCell(String cellName, Point location, Size size, BusBitCharacters bbc) {

		this.name = cellName;
		this.location = location;
		this.size = size;
		this.busBitCharacters = bbc;

		// The field initializers for lchar and rchar ran with NONE before this constructor body,
		// so they must be read again from the new characters.
		lchar = busBitCharacters.getOpenCharacter();
		rchar = busBitCharacters.getCloseCharacter();

	}


	/**
	 * entries by net full name
	 */
	private Map<String, Net> nets = new HashMap<String, Net>();

	private String name;

	private Point location;

	private Size size;

	private BusBitCharacters busBitCharacters = BusBitCharacters.NONE;

	private String lchar = busBitCharacters.getOpenCharacter();

	private String rchar = busBitCharacters.getCloseCharacter();

	/**
	 * Counts how many distinct full names have been added under each base name; for example,
	 * adding A[0] and A[1] gives getCount("A") == 2. Removing or renaming a net never lowers this
	 * count.
	 */
	private Counter<String> netCounter = new Counter<String>();

	/**
	 * Both this field and instances stay null until their setters are called.
	 */
	private Map<Net, Net> instanceNet;

	private Map<String, ? extends NetlistReference> instances;

	/**
	 * When true, a rename or remove that finds no net also logs a warning; otherwise it only
	 * writes a debug line.
	 */
	private boolean changeWarning;


	/**
	 * Holds one point per XDecEntry key, and a later put with an equal key replaces the earlier
	 * point.
	 */
	protected Map<XDecEntry, Point> xdecMap = new HashMap<XDecEntry, Point>();

	protected MultiMap<XDecEntry, XDecGeometry> xdecMap2 = new MultiMap<XDecEntry, XDecGeometry>();

	private List<Blockage> blockages = new ArrayList<Blockage>();

	/**
	 * Stays null until the first getPin call, and updatePinOnEdge replaces it on every later call.
	 */
	private Map<Edge, Map<Layer, List<Pin>>> edges = null;

	protected Map<String, XDecMarker> xdecMaker = new HashMap<String, XDecMarker>();

	/**
	 * Returns the net already stored under the same full name if there is one, so adding a
	 * duplicate hands back the existing net and leaves it unchanged.
	 */
	private Net putNet(Net net) {

		Net net2 = nets.get(net.fullName());
		if (net2 != null)
			return net2;

		// The lookup above found nothing, so this put adds a new key and the base name is counted
		// exactly once.
		if (nets.put(net.fullName(), net) == null)
			netCounter.count(net.baseName());

		return net;

	}


	/**
	 * Only the type, base name and index of the given net are used; a fresh NetImpl owned by this
	 * cell is built from them, and the given net's pins are not carried over.
	 */
	public final Net addNet(Net net) {

		Net newnet = addNet(net.type(), net.baseName(), net.index());

		return newnet;

	}

	public Net addNet(Net.Type type, String baseName, int index) {

		return putNet(new NetImpl(type, baseName, index));

	}

	public Net addNet(Net.Type type, String baseName) {

		// Integer.MIN_VALUE marks a net with no index, so its full name is the base name alone.
		return addNet(type, baseName, Integer.MIN_VALUE);

	}


	public final void removeNet(Net net) {

		// A net owned by another cell would have a full name that may clash with one of this
		// cell's nets, so the check rejects it before anything is removed.
		if (net.getLeafCell() != this)
			throw new IllegalArgumentException("This net is not belong to this leafcell");

		nets.remove(net.fullName());

	}

	public final void removeLocalNet(Net net) {

		// Performs the same ownership check and removal by full name as removeNet.
		if (net.getLeafCell() != this)
			throw new IllegalArgumentException("This net is not belong to this symbol");

		nets.remove(net.fullName());

	}

	public void findAndReplace(String pattern, String replacement) {

		// Every net that matches the wildcard is renamed to the same replacement. The first match
		// takes the new name, and each later match is merged into it through renameNet, which
		// moves its edge pins over.
		if (pattern.contains("*")) {

			//replace(all) net name wildcard

			String regex = StringUtils.wildcardToRegex(pattern);

			// Names are collected first because renameNet changes the nets map, and changing it
			// while iterating keySet would throw ConcurrentModificationException.
			List<Rename> matchedNames = new ArrayList<Rename>();
			for (String netName : nets.keySet()) {
				if (netName.matches(regex)) {
					matchedNames.add(new Rename(netName, replacement));
				}
			}
			for (Rename rename : matchedNames) {
				renameNet(rename.oldName(), rename.newName());
			}

			return;

		}

		// A bracketed range such as A[0:7] is matched with literal square brackets whatever the
		// cell's bus-bit characters are. If the replacement is also a range, an
		// UnsupportedOperationException is thrown.
		if (pattern.matches(".*\\[\\d+:\\d+\\]")) {

			if (replacement.matches(".*\\[\\d+:\\d+\\]")) {
				throw new UnsupportedOperationException("Rename in range is not support in this version yet.");
			}

		} else {

			//replace(single) net name
			renameNet(pattern, replacement);

		}

	}

	/**
	 * Works in two passes through tmp_ names, so ranges that overlap never collide midway. For
	 * example, with old 0:3 and new 1:4, renaming A[0] straight to A[1] would merge it into the
	 * existing A[1]. Instead, A[0..3] first become tmp_A[1..4] and then A[1..4]. If the old range
	 * is 3:0 and the new range is 0:3, the steps are -1 and +1, so A[3] ends up as A[0], which
	 * reverses the order.
	 */
	public void reIndex(final ReIndex reindex) {

		final String oldIndex = reindex.getOldIndex();
		// Each index string must have the form "n:m"; a part that is missing or not a number
		// throws ArrayIndexOutOfBoundsException or NumberFormatException.
		final String[] s1 = oldIndex.split(":");
		final int lb1 = Integer.parseInt(s1[0]);
		final int ub1 = Integer.parseInt(s1[1]);

		final String newIndex = reindex.getNewIndex();
		final String[] s2 = newIndex.split(":");
		final int lb2 = Integer.parseInt(s2[0]);
		final int ub2 = Integer.parseInt(s2[1]);

		// The count comes from the old range only, and the new range is walked for that same
		// number of steps starting at lb2.
		int size = Math.abs(ub1 - lb1) + 1;

		int step1 = (lb1 <= ub1 ? 1 : -1);
		int step2 = (lb2 <= ub2 ? 1 : -1);

		for (int i = lb1, j = lb2; size > 0; size--) {

			String oldName = reindex.getBaseName() + lchar + i + rchar;
			String tmpName = "tmp_" + reindex.getBaseName() + lchar + j + rchar;
			renameNet(oldName, tmpName);

			i += step1;
			j += step2;

		}

		// The second pass strips the tmp_ prefix. If a net outside the old range already holds the
		// final name, renameNet merges the pins into that net.
		for (int i = lb1, j = lb2, size2 = Math.abs(ub1 - lb1) + 1; size2 > 0; size2--) {

			String tmpName = "tmp_" + reindex.getBaseName() + lchar + j + rchar;
			String newName = reindex.getBaseName() + lchar + j + rchar;
			renameNet(tmpName, newName);

			i += step1;
			j += step2;

		}

	}

	//return removed nets
	public List<Net> findAndRemove(Remove remove) {

		List<Net> removedNets = new ArrayList<Net>();

		String pattern = remove.getName();

		//detect whether a wild card
		if (pattern.contains("*")) {

			//remove all nets matching the wildcard

			String regex = StringUtils.wildcardToRegex(pattern);

			// Exclusions are compared against full net names exactly, with no wildcard expansion.
			List<String> excludes = remove.getExcludes();

			boolean found = false;

			// iterate over all nets in the cell
			Iterator<Map.Entry<String, Net>> itr = nets.entrySet().iterator();
			// An explicit iterator is used so that itr.remove can delete entries during the walk
			// without a ConcurrentModificationException.
			while (itr.hasNext()) {
				Map.Entry<String, Net> e = itr.next();

				// get net name
				String netName = e.getKey();
				//if the net name is in exclude list, ignore it
				if (excludes.contains(netName)) {
					continue;
				}

				//match net name
				if (netName.matches(regex)) {

					// found is set for every match, even when the net is then kept because pins
					// remain.
					found = true;

					Net net = e.getValue();

					Edge edge = remove.getEdge();
					LayerName layer = remove.getLayer();

					// When an edge or layer is given, only the matching pins are dropped, and the
					// net is kept as long as edge pins remain.
					boolean b = removePin(net, edge, layer);
					if (b) {
						continue;
					}

					// This point is reached when no edge or layer filter was given, or when the
					// filter removed every edge pin.
					Logger.logger.debug("Removed net " + netName);
					itr.remove();
					removedNets.add(net);

				}
			}

			if (!found) {

				//1, print warning
				if (changeWarning) {
					Logger.logger.warn("The net remove pattern " + pattern + " does not match to any net name");
				}

				//2, write log
				Logger.logger.debug("The net remove pattern " + pattern + " does not match to any net name");

			}

			return removedNets;

		}

		// The range is written with literal square brackets, but the names tried are built with
		// lchar and rchar. For example, A[1:3] tries A[1], A[2] and A[3] when the cell uses square
		// brackets.
		Pattern p = Pattern.compile("(.*)\\[(\\d+):(\\d+)\\]");
		Matcher m = p.matcher(pattern);
		if (m.matches()) {

			//the net name has bus range like A[1:8]

			String baseName = m.group(1);
			// Digit groups too large for an int make Integer.valueOf throw NumberFormatException.
			int lowIndex = Integer.valueOf(m.group(2));
			int highIndex = Integer.valueOf(m.group(3));

			List<String> excludes = remove.getExcludes();

			//low to high
			if (lowIndex <= highIndex) {

				for (int index = lowIndex; index <= highIndex; index++) {

					String netName = baseName + lchar + index + rchar;

					if (excludes.contains(netName)) {
						continue;
					}

					// The net may be absent. removePin then returns false, nets.remove returns
					// null, and the "not found" message is logged.
					Net net = nets.get(netName);

					Edge edge = remove.getEdge();
					LayerName layer = remove.getLayer();

					boolean removed = removePin(net, edge, layer);
					if (!removed) {

						if (nets.remove(netName) == null) {

							//1, print warning
							if (changeWarning) {
								Logger.logger.warn("The net " + netName + " not found to remove.");
							}

							//2, write log
							Logger.logger.debug("The net " + netName + " not found to remove.");

						} else {
							removedNets.add(net);
							Logger.logger.debug("Removed net " + netName);
						}

					}

				}

			} else {

				//high to low
				for (int index = highIndex; index <= lowIndex; index++) {

					String netName = baseName + lchar + index + rchar;

					if (excludes.contains(netName)) {
						continue;
					}

					Net net = nets.get(netName);
					Edge edge = remove.getEdge();
					LayerName layer = remove.getLayer();
					boolean removed = removePin(net, edge, layer);

					if (!removed) {

						if (nets.remove(netName) == null) {

							//1, print warning
							if (changeWarning) {
								Logger.logger.warn("The net " + netName + " not found to remove.");
							}

							//2, write log
							Logger.logger.debug("The net " + netName + " not found to remove.");

						} else {
							removedNets.add(net);
							Logger.logger.debug("Removed net " + netName);
						}

					}

				}

			}

			return removedNets;

		}

		//single net remove
		Net net = nets.get(remove.getName());
		if (net != null) {

			// If some pins remain after the filtered removal, nothing is removed and the returned
			// list stays empty.
			boolean b = removePin(net, remove.getEdge(), remove.getLayer());
			if (b) {
				return removedNets;
			}

		}

		// When the name is missing, net is null and this remove returns null, so only the "not
		// found" message is logged.
		if (nets.remove(pattern) == null) {

			//1, print warning
			if (changeWarning) {
				Logger.logger.warn("The net " + pattern + " not found to remove.");
			}

			//2, write log
			Logger.logger.debug("The net " + pattern + " not found to remove.");

		} else {
			removedNets.add(net);
			Logger.logger.debug("Removed net " + pattern);
		}

		return removedNets;

	}

	/**
	 * Removes the pins of the net matching the given edge and layer.
	 * @return
	 * <ul>
	 * <li>true means the net still has pins left</li>
	 * <li>false means no edge or layer was given, the net is missing, or the net has no pin left after the removal</li>
	 * </ul>
	 */
	private boolean removePin(Net net, Edge edge, LayerName layer) {

		// With no filter at all, the caller removes the whole net.
		if (edge == null && layer == null) {
			return false;
		}

		if (net == null) {
			return false;
		}

		// Only the edge-pin list is inspected, so non-edge pins are neither removed nor counted
		// when deciding whether the net still has pins.
		List<Pin> list = net.getPins();
		Iterator<Pin> pinItr = list.iterator();
		while (pinItr.hasNext()) {
			Pin pin = pinItr.next();
			if (edge != null && pin.edge() != edge) {
				continue;
			}
			// Layer names are compared by reference with !=.
			if (layer != null && pin.getLayer().getLayerName() != layer) {
				continue;
			}
			Logger.logger.debug("Remove pin of net " + net.fullName() + " at " + pin.location());
			pinItr.remove();
		}

		if (list.isEmpty()) {
			Logger.logger.debug("All pin of net " + net.fullName() + "is remove");
			return false;
		}

		return true;

	}

	public final boolean renameNet(String oldName, String newName) {

		// Returns false with no change when oldName is absent. Otherwise the net is either merged
		// into an existing net or re-keyed under newName.
		Net oldNet = nets.get(oldName);
		if (oldNet == null) {

			//1, print warning
			if (changeWarning) {
				Logger.logger.warn("Net " + oldName + " not found to rename in cell " + name);
			}

			//2, write log
			Logger.logger.debug("Net " + oldName + " not found to rename in cell " + name);

			return false;

		}

		Net newNet = nets.get(newName);

		Logger.logger.debug("Rename net " + oldName + " to " + newName);

		// Merge case: for each edge pin of the old net, a new pin with the same layer, edge,
		// location and spacing is created on the existing net, and then the old net is dropped.
		// Non-edge pins of the old net are not carried over.
		if (newNet != null) {

			//new net exist, move all pins (in edge only) to new net
			for (Pin pin : oldNet.getPins()) {
				newNet.addPin(pin.getLayer(), pin.edge(), pin.location(), pin.edgeSpacing());
			}

			nets.remove(oldName);

		} else {

			// newName is parsed with the cell's bus-bit characters, and the same NetImpl object is
			// updated in place, so any holder of the net sees the new name. netCounter is not
			// updated.
			Net.Entry ne = Net.Entry.valueOf(newName, busBitCharacters);
			NetImpl net = (NetImpl) oldNet;
			net.baseName = ne.baseName();
			net.index = ne.index();

			nets.remove(oldName);
			nets.put(newName, oldNet);

		}

		return true;

	}

	public int getCount(String baseName) {

		return netCounter.get(baseName);

	}

	@Override
	public final Collection<Net> getNets() {

		return nets.values();

	}


	/**
	 * Orders pins by the begin coordinate of their location segment. getPin skips sorting for
	 * Edge.NONE, whose text pins may have no segment.
	 */
	private static Comparator<Pin> coordinateCmp = new Comparator<Pin>() {

		@Override
		public int compare(Pin o1, Pin o2) {
			return CommonUtils.cmp(o1.location().begin(), o2.location().begin());
		}
	};

	private void updatePinOnEdge() {

		// A fresh EnumMap is built on every call, so pins added, moved or removed since the last
		// call are reflected. The cost grows with the total number of pins in the cell.
		this.edges = new EnumMap<Edge, Map<Layer, List<Pin>>>(Edge.class);
		edges.put(Edge.BOTTOM, new HashMap<Layer, List<Pin>>());
		edges.put(Edge.TOP, new HashMap<Layer, List<Pin>>());
		edges.put(Edge.LEFT, new HashMap<Layer, List<Pin>>());
		edges.put(Edge.RIGHT, new HashMap<Layer, List<Pin>>());
		// Each of the six Edge values used by pins gets its own map, so addPin's edges.get never
		// returns null for them.
		edges.put(Edge.NONE, new HashMap<Layer, List<Pin>>());
		edges.put(Edge.INTERNAL, new HashMap<Layer, List<Pin>>());

		for (Net net : nets.values()) {

			for (Pin pin : net.getPins()) {
				addPin(pin);
			}

			// Text pins built with a Point live in the non-edge list and are filed under
			// Edge.NONE.
			for (Pin pin : net.getPinsNoneEdge()) {
				addPin(pin);
			}

		}

	}

	/**
	 * Groups the pin by its edge, then by its layer, creating the per-layer list the first time
	 * that layer appears.
	 */
	private void addPin(Pin pin) {

		Map<Layer, List<Pin>> edgeMap = edges.get(pin.edge());
		List<Pin> list = edgeMap.get(pin.getLayer());
		if (list == null) {
			list = new ArrayList<Pin>();
			edgeMap.put(pin.getLayer(), list);
		}

		list.add(pin);

	}

	/**
	 * The returned list is the one held in the freshly rebuilt index, sorted in place. The next
	 * getPin call replaces it.
	 */
	public List<Pin> getPin(Edge e, Layer layer) {

		updatePinOnEdge();

		final List<Pin> pin = edges.get(e).get(layer);
		if (pin == null)
			return Collections.emptyList();

		if (!e.equals(Edge.NONE))
			Collections.sort(pin, coordinateCmp);

		return pin;

	}

	/**
	 * A null map means e is not one of the six edges filled in by updatePinOnEdge.
	 */
	public List<Pin> getPin(Edge e) {

		updatePinOnEdge();

		final Map<Layer, List<Pin>> pinsOnEdge = edges.get(e);
		if (pinsOnEdge == null) {
			return Collections.emptyList();
		}

		List<Pin> pins = new ArrayList<Pin>();

		// Pins from every layer on the edge are combined before sorting, so the result is ordered
		// by coordinate across all layers.
		for (Layer ly : pinsOnEdge.keySet()) {
			pins.addAll(pinsOnEdge.get(ly));
		}

		if (e.equals(Edge.NONE)) {
			return pins;
		}

		Collections.sort(pins, coordinateCmp);

		return pins;

	}

	@Override
	public final Net getNet(String fullName) {

		return nets.get(fullName);

	}

	public final boolean containsNet(String fullName) {

		return nets.containsKey(fullName);

	}

	@Override
	public String toString() {

		return String.format("LeafCell[name=%s,location=%s,size=%s]", name, location, size);
	}

	@Override
	public final String getName() {

		return name;

	}

	public final void setName(String name) {

		this.name = name;

	}

	public final Point getLocation() {

		return location.getLocation();

	}

	public final Point getCenterLocation() {

		// Integer division truncates; for example, a width of 5 puts the center 2 units right of
		// x.
		return new Point(location.getX() + getWidth() / 2, location.getY() + getHeight() / 2);

	}

	public final void setLocation(Point location) {

		this.location = location;

	}

	public final Size getSize() {

		return size.getSize();

	}

	public final void setSize(Size size) {

		this.size = size;

	}

	public final int getWidth() {

		return size.getWidth();

	}

	public final int getHeight() {

		return size.getHeight();

	}

	public int getLeft() {

		return location.getX();

	}

	public int getRight() {

		// The right edge is x plus width; for example, x = 10 and width = 20 give 30. getTop works
		// the same way with y and height.
		return location.getX() + size.getWidth();

	}

	public int getBottom() {

		return location.getY();

	}

	public int getTop() {

		return location.getY() + size.getHeight();

	}

	/**
	 * the object with the same name is equals
	 * */
	@Override
	public final boolean equals(Object obj) {

		if (obj instanceof LeafCell) {

			return name.equals(((LeafCell) obj).getName());

		}

		return super.equals(obj);

	}

	@Override
	public final int hashCode() {

		return name.hashCode();

	}

	public final int getX() {

		return location.getX();

	}

	public final int getY() {

		return location.getY();

	}

	public final BigDecimal realX() {

		return location.realX();

	}

	public final BigDecimal realY() {
		return location.realY();
	}

	public final BusBitCharacters getBusBitCharacters() {
		return busBitCharacters;
	}

	public final String lchar() {
		return lchar;
	}

	public final String rchar() {
		return rchar;
	}


	public final BigDecimal width() {

		return size.width();

	}

	public final BigDecimal height() {

		return size.height();

	}


	/**
	 * Being an inner class, each net keeps a reference to its owning cell, which supplies the
	 * bus-bit characters for fullName. Pins are split into edge pins, which have a segment, and
	 * non-edge pins, which have a text point.
	 */
	private class NetImpl implements Net {

		protected Net.Type type;
		protected LeafCell symbol;
		protected String baseName;
		protected int index;
		private List<Pin> pins;
		private List<Pin> pinsNoneEdge;
		private List<Antenna> antennas;
		private volatile int hashCode;


		public NetImpl(Type type, String name, int index) {

			this.symbol = LeafCell.this;
			this.pins = new ArrayList<Pin>();
			this.pinsNoneEdge = new ArrayList<Pin>();
			this.antennas = new ArrayList<Antenna>();
			this.type = type;
			this.baseName = name;
			this.index = index;
			// The hash is computed once here from the base name, index and owning cell, and it is
			// not recomputed afterwards.
			this.hashCode = hashCode0();

		}


		public NetImpl(Type type, String name) {

			this(type, name, Integer.MIN_VALUE);

		}

		@Override
		public Pin addPin(Layer layer, Edge e, LineSegment location, int edgeSpacing) {

			// The PinImpl constructor itself appends the pin to this net's edge or non-edge list,
			// so the returned pin is already attached.
			return new PinImpl(layer, e, location, edgeSpacing);

		}

		@Override
		public Pin addPin(final Layer layer, final Point textLocation) {

			return new PinImpl(layer, textLocation);
		}

		@Override
		public void removePin(Pin pin) {

			// Only the edge-pin list is searched; a pin in the non-edge list stays.
			pins.remove(pin);

		}

		@Override
		public List<Pin> getPins() {

			return this.pins;

		}

		@Override
		public void addAllPin(List<Pin> pins) {
			for (Pin pin : pins) {
				// New pins are built on this net from the given pins' layer, edge, location and
				// spacing; the given pin objects are not added.
				addPin(pin.getLayer(), pin.edge(), pin.location(), pin.edgeSpacing());
			}
		}

		@Override
		public void removeAllPin() {

			// Non-edge pins are left in place.
			this.pins.clear();

		}


		private int hashCode0() {

			long bits = baseName.hashCode();
			// index * 31 is computed in int and may wrap before it is widened. The cell hash is
			// the hash of its name.
			bits ^= index * 31;
			bits ^= symbol.hashCode() * 31;

			return (int) bits ^ (int) (bits >> 32);

		}

		@Override
		public int hashCode() {

			return hashCode;

		}

		@Override
		public boolean equals(Object obj) {

			if (obj instanceof NetImpl) {

				NetImpl net = (NetImpl) obj;
				// Two nets are equal when they belong to equally named cells and have the same
				// base name and index; their type and pins are not compared.
				if (this.symbol.equals(net.symbol) && this.baseName.equals(net.baseName)
						&& this.index == net.index) {
					return true;
				}

				return false;

			}

			return super.equals(obj);

		}

		@Override
		public boolean hasIndex() {

			if (index != Integer.MIN_VALUE) {

				return true;

			}

			return false;

		}


		@Override
		public Type type() {

			return type;

		}

		@Override
		public LeafCell getLeafCell() {

			return symbol;

		}

		@Override
		public String baseName() {

			return baseName;

		}

		@Override
		public String fullName() {

			if (hasIndex()) {

				// For example, base name D, index 3 and square brackets give "D[3]", which is the
				// key used in the cell's nets map.
				return baseName + symbol.lchar() + index + symbol.rchar();

			}

			return baseName;

		}

		@Override
		public int index() {

			return index;

		}

		@Override
		public String toString() {

			if (hasIndex()) {

				// Angle brackets are used here whatever the cell's bus-bit characters are.
				return baseName + "<" + index + ">";

			}

			return baseName;

		}


		@Override
		public void setAntenna(List<Antenna> antennas) {
			this.antennas = antennas;
		}


		@Override
		public List<Antenna> getAntenna() {
			return this.antennas;
		}


		private class PinImpl implements Pin {

			private Edge edge;
			private Layer layer;
			private int edgeSpacing = 0;
			private Net net;
			private LineSegment location;
			private Point textLocation;
			private volatile int hashCode;

			public PinImpl(Layer layer, Edge e, LineSegment location, int edgeSpacing) {
				this(layer, e, edgeSpacing);
				this.location = location;

			}

			public PinImpl(final Layer layer, final Point textLocation) {
				// Text pins always get Edge.NONE and zero spacing, so they go into the non-edge
				// list.
				this(layer, Edge.NONE, 0);
				this.textLocation = textLocation;
			}

			/**
			 * Constructing a pin is what attaches it to its net: Edge.NONE pins go into the
			 * non-edge list and all other pins into the edge list.
			 */
			PinImpl(Layer layer, Edge e, int edgeSpacing) {
				this.net = NetImpl.this;
				this.layer = layer;
				this.edge = e;
				this.edgeSpacing = edgeSpacing;

				if (e.equals(Edge.NONE)) {

					net.getPinsNoneEdge().add(this);

				} else {
					net.getPins().add(this);

				}

				this.hashCode = hashCode0();
			}

			/**
			 * The dummy pin has a zero-to-two segment and no layer. It is never added to either
			 * list, and its hashCode stays at the default 0.
			 */
			PinImpl() {
				this.net = NetImpl.this;
				this.location = new LineSegment(0, 2);
				this.edge = Edge.NONE;
			}

			public PinImpl(Layer layer, Edge e, LineSegment location) {
				this(layer, e, location, 0);
			}

			/**
			 * Places the label on the cell side named by the edge, moved inward by edgeSpacing and
			 * using the cell's position at call time. For example, a BOTTOM pin with begin 40 on a
			 * cell at y = 100 with spacing 5 gets (40, 105). A TOP pin on a cell of height 50 gets
			 * (40, 145).
			 */
			private void calcTextLocation() {
				if (location != null) {

					// Edge.NONE falls to the default branch and leaves textLocation null.
					switch (edge) {
						case BOTTOM:
							textLocation = new Point(location.begin(), net.getLeafCell().getY() + edgeSpacing);
							break;
						case LEFT:
							textLocation = new Point(net.getLeafCell().getX() + edgeSpacing, location.begin());
							break;
						case TOP:
							textLocation = new Point(location.begin(), net.getLeafCell().getY()
									+ net.getLeafCell().getHeight() - edgeSpacing);
							break;
						case RIGHT:
							textLocation = new Point(net.getLeafCell().getX() + net.getLeafCell().getWidth()
									- edgeSpacing, location.begin());
							break;
						case INTERNAL:
							textLocation = new Point(net.getLeafCell().getX() + edgeSpacing, location.begin());
							break;

						default:
							break;
					}


				}
			}

			private int hashCode0() {

				long bits = 0;

				if (location != null) {
					bits = location.hashCode();
				}
				else if (textLocation != null) {
					bits = location.hashCode();
				}

				bits ^= layer.hashCode() * 31;
				bits ^= edgeSpacing * 31;
				bits ^= edge.hashCode() * 31;

				return (int) bits ^ (int) (bits >> 32);

			}

			@Override
			public Net getNet() {
				return net;
			}

			@Override
			public LineSegment location() {

				return this.location;

			}

			@Override
			public int hashCode() {

				return this.hashCode;

			}

			@Override
			public boolean equals(Object obj) {
				// Edge pins compare net, edge, segment, layer and spacing. Text pins compare net,
				// text point and layer.
				if (obj instanceof PinImpl) {
					PinImpl p = (PinImpl) obj;

					if (this.location != null) {
						if (net.equals(p.net) && edge == p.edge && location.equals(p.location)
								&& layer.equals(p.layer) && edgeSpacing == p.edgeSpacing)
							return true;
						return false;
					}
					else if (this.textLocation != null) {
						if (net.equals(p.net) && textLocation.equals(p.textLocation) && layer.equals(p.layer))
							return true;
						return false;
					}
				}
				return super.equals(obj);
			}

			public String toString2() {
				return String.format("Pin[%s, %s, %s, %d]", layer, location, edge, edgeSpacing);
			}

			@Override
			public String toString() {
				// When the owning cell is a LeafCellReference, the parent is shown as
				// "master.instance"; otherwise it is the plain cell name.
				LeafCell lc = getNet().getLeafCell();
				String pinName = getName("NONE");
				Type type = getNet().type();

				String parrentName;

				if (lc instanceof LeafCellReference) {
					String instName= lc.getName();
					String masterName = ((LeafCellReference)lc).refName();
					parrentName = String.format("%s.%s", masterName, instName);
				} else {
					parrentName = lc.getName();
				}

				return String.format("Pin{%s.%s type=%s, layer=%s, location=[%s, %s], edge=%s, edgeSpacing=%s}",
						parrentName, pinName, type, layer, location == null ? null : getBeginPosition(),
						location == null ? null : getEndPosition(), edge,
						getEdgeSpacing());
			}

			@Override
			public boolean isInterface(LeafCell lefcell) {
				// The pin counts as an interface pin when the side of its owning cell named by its
				// edge lies at the same coordinate as that side of the given cell. For example, a
				// BOTTOM pin qualifies when both bottoms are 0. INTERNAL pins always count, and
				// NONE pins never do.
				switch (edge) {
					case BOTTOM:
						if (symbol.getBottom() == lefcell.getBottom()) {
							return true;
						}
						break;
					case LEFT:
						if (symbol.getLeft() == lefcell.getLeft()) {
							return true;
						}
						break;
					case TOP:
						if (symbol.getTop() == lefcell.getTop()) {
							return true;
						}
						break;
					case RIGHT:
						if (symbol.getRight() == lefcell.getRight()) {
							return true;
						}
						break;
					case INTERNAL:
						return true;
					default:
						break;
				}

				return false;
			}

			@Override
			public Edge edge() {
				return this.edge;
			}

			@Override
			public int edgeSpacing() {
				return this.edgeSpacing;
			}

			@Override
			public Layer getLayer() {
				return this.layer;
			}

			@Override
			public Point textLocation() {

				// The text point is computed on first use and then kept, so a later move of the
				// cell does not change it.
				if (textLocation == null) {
					calcTextLocation();
				}

				return this.textLocation;
			}

			@Override
			public BigDecimal getBeginPosition() {

				// Requires a segment; text pins have none, which is why toString checks location
				// for null before calling this.
				return CommonUtils.toGdsReal(location.begin());

			}

			@Override
			public BigDecimal getCenterPosition() {
				// For example, begin 10 and end 15 give a width of 5 and a center of 12 after
				// integer division.
				int w = location.end() - location.begin();
				int p = location.begin() + w / 2;
				return CommonUtils.toGdsReal(p);
			}

			@Override
			public BigDecimal getEdgeSpacing() {

				return CommonUtils.toGdsReal(edgeSpacing);

			}

			@Override
			public BigDecimal getEndPosition() {

				return CommonUtils.toGdsReal(location().end());

			}

			@Override
			public String getName(String busBitCharacters) {

				// The bus-bit characters come from the argument, not from the owning cell, so the
				// returned name can differ from fullName.
				BusBitCharacters bbc = BusBitCharacters.valueOf(busBitCharacters);

				if (net.hasIndex()) {
					return net.baseName() + bbc.getOpenCharacter() + net.index() + bbc.getCloseCharacter();
				}

				return net.baseName();

			}
		}

		@Override
		public Type changeType(Type newtype) {
			// POWER, GROUND and TIE nets keep their type, and the current type is returned. Any
			// other net takes the new type, and its previous type is returned.
			if (this.type == Type.POWER || this.type == Type.GROUND || this.type == Type.TIE) {
				return this.type;
			}
			Type oldtype = this.type;
			this.type = newtype;
			return oldtype;
		}

		@Override
		public String getName(String busBitCharacters) {

			BusBitCharacters bbc = BusBitCharacters.valueOf(busBitCharacters);

			if (hasIndex()) {
				return baseName() + bbc.getOpenCharacter() + index() + bbc.getCloseCharacter();
			}

			return baseName();

		}


		@Override
		public List<Pin> getPinsNoneEdge() {
			return pinsNoneEdge;
		}


		@Override
		public Pin mkDummyPin() {
			// The dummy pin is not registered with this net's pin lists.
			return new PinImpl();
		}

	}


	@Override
	public Map<String, ? extends NetlistReference> getInstances() {
		return instances;
	}


	@Override
	public Map<Net, Net> getInstancesNet() {
		return instanceNet;
	}


	public void setInstanceNet(Map<Net, Net> instanceNet) {
		this.instanceNet = instanceNet;
	}


	public void setInstances(Map<String, ? extends NetlistReference> instances) {
		this.instances = instances;
	}


	public void addXdecVia(String xdec, String address, Point pt) {

		this.xdecMap.put(new XDecEntry(xdec, address), pt);

	}

	public void addXdecVia2(String xdec, String address, XDecGeometry xg) {

		// Geometries are put into xdecMap2 under an XDecEntry key built the same way as in
		// addXdecVia.
		this.xdecMap2.put(new XDecEntry(xdec, address), xg);

	}


	public Point getXdecVia(String xdec, String address) {

		return this.xdecMap.get(new XDecEntry(xdec, address));

	}


	public List<XDecGeometry> getXdecVia2(String xdec, String address) {

		return this.xdecMap2.get(new XDecEntry(xdec, address));

	}


	/**
	 * @param changeWarning the changeWarning to set
	 */
	public void setChangeWarning(boolean changeWarning) {
		this.changeWarning = changeWarning;
	}


	public List<Blockage> getBlockages() {
		// Returns the list held by the cell itself, so changes made through it affect the cell's
		// blockages.
		return blockages;
	}


	public void setBlockages(List<Blockage> blockages) {
		this.blockages = blockages;
	}


	public void addXdecMarker(XDecMarker m) {
		this.xdecMaker.put(m.getName(), m);
	}


	public XDecMarker getXdecMarker(String name) {
		// The name is lowercased before lookup, so a marker is found only if it was stored under
		// its lowercase name.
		return this.xdecMaker.get(name.toLowerCase());
	}

}
