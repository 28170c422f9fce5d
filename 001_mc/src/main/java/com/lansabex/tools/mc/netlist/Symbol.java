package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Size;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.netlist.comparator.SlotComparator;
import com.lansabex.tools.mc.util.BusBitCharacters;
import com.lansabex.tools.mc.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A symbol is a cell for a graphical description of a chip. It normally
 * represents IP or macro block and have three sub-layer (i.e. scope) to devide
 * the net into global, local and pin.
 * 
 * A Symbol can not contain any sub logical module (e.g. IP), unless the design
 * is flat.
 * 
 * <ul>
 * <li><b>Global</b> : Global scope contains all nets that can be connectable to
 * the corresponding schematic. An example of a global net is 'VCC'.
 * <li><b>Local</b> : Local is the default layer. It nets are defined locally to
 * the symbol and can be accessed on current and descend hierarchy. An example
 * of a local net is an internal node of the sub-macro. typically form bus or
 * bundle of nets. An example of a local bus is 'INTERNALNODE[3:0]' (with a bus
 * base name of 'INTERNALNODE' and a bus range of 3 down to 0). The sub-elements
 * of a local bus are accessible via the individual names (e.g.
 * 'INTERNALNODE<0>').
 * <li><b>Pin</b> : a pin is normally a net that created for connecting with
 * other cell.
 * </ul>
 */
public class Symbol implements Netlist {

	/*
	 * Cell name
	 */
	protected String name;

	/*
	 * View name
	 */
	private String viewName;

	/*
	 * All of net in this symbol, maybe include sub-design net.
	 */
	private Map<String, Net> nets = new HashMap<String, Net>();
	/*
	 * Map original deep copy Bus to this link Bus object.
	 */
	private Map<Bus, Bus> busmap = new LinkedHashMap<Bus, Bus>();

	/*
	 * Symbol location.
	 */
	private Point location = new Point();
	/*
	 * Symbol size.
	 */
	private Size size = new Size();

	/*
	 * Bus bit style characters, with their open/close strings cached in lchar
	 * and rchar.
	 */
	private BusBitCharacters bitBusCharacters = BusBitCharacters.NONE;
	/**
	 * These caches change only through setBusBitCharacters.
	 */
	private String lchar = bitBusCharacters.getOpenCharacter();
	private String rchar = bitBusCharacters.getCloseCharacter();

	private final static Comparator<? super Net> slotCmp = new SlotComparator();

	// number of nets registered per base name
	private Counter<String> netCounter = new Counter<String>();

	public Symbol(final String name) {
		this.name = name;
	}

	public Symbol(final String name, final String viewName) {
		this.name = name;
		this.viewName = viewName;
	}

	public Symbol(final String name, final Point location, final Size size) {
		this.name = name;
		this.location = location;
		this.size = size;
	}

	private Net putNet(final Net net) {
		// The counter grows only when the full name is new, so replacing a net under an existing
		// name leaves getCount unchanged.
		if (nets.put(net.fullName(), net) == null) {
			netCounter.count(net.baseName());
		}
		return net;
	}

	/** add a net from the other netlist */
	public final Net addNet(final Net net) {
		// A null parent bus gives a plain net.
		Bus bus = addBus(net.parentBus());
		Net newnet = addNet(net.type(), net.baseName(), net.index(), net.slot(), bus);
		if (bus != null) {
			bus.addNet(newnet);
		}
		return newnet;
	}

	/** add a bus net with index */
	public Net addNet(final Net.Type type, final String baseName, final int index) {
		return addNet(type, baseName, index, 0, null);
	}

	/** add a net with no index */
	public Net addNet(final Net.Type type, final String baseName) {
		// Integer.MIN_VALUE marks a net without an index; fullName is then the base name alone.
		return addNet(type, baseName, Integer.MIN_VALUE, 0, null);
	}

	public Net addNet(final Net.Type type, final String baseName, final int index, final int slot, final Bus parent) {
		return putNet(new Net0(type, baseName, index, slot, parent));
	}

	/**
	 * add a bus to this netlist.
	 * 
	 * @param baseName
	 *            bus name
	 * @param lowerBound
	 *            lower bound of index.
	 * @param upperBound
	 *            upper bound of index.
	 * @param incrValue
	 *            incrament value.
	 * @return add the Bus.
	 */
	public final Bus addBus(String baseName, int lowerBound, int upperBound, int incrValue) {
		// The new bus is not put in busmap, so normalizeBus does not see it unless a caller
		// registers it.
		Bus bus = new Bus0(baseName, lowerBound, upperBound, incrValue);
		return bus;
	}

	public final Bus addBus(Bus bus) {
		if (bus == null) {
			return null;
		}
		// One local copy per source bus object, so all nets of that bus share it. Insertion order
		// sets the order normalizeBus visits buses.
		Bus newbus = busmap.get(bus);
		if (newbus == null) {
			newbus = new Bus0(bus.baseName(), bus.lowerBound(), bus.upperBound(), bus.incrValue());
			busmap.put(bus, newbus);
		}
		return newbus;
	}

	public void normalizeBus() {
		for (Bus bus : busmap.values()) {
			bus.normalize();
		}
	}

	/** remove a net from this symbol. */
	public final void removeNet(Net net) {
		if (net.getSymbol() != this) {
			throw new IllegalArgumentException("This net is not belong to this symbol");
		}
		nets.remove(net.fullName());
		Bus bus = net.parentBus();
		if (bus != null) {
			// expand() builds the member list first if the bus has none yet; the net is then
			// dropped from that list.
			bus.expand().remove(net);
		}
	}

	/** remove a net from this symbol. Do not modify parent bus.(It is danger.) */
	public final void removeLocalNet(Net net) {
		if (net.getSymbol() != this) {
			throw new IllegalArgumentException("This net is not belong to this symbol");
		}
		nets.remove(net.fullName());
	}

	/**
	 * 查找、替换pattern，返回所有的替换的名称列表
	 * 
	 * @param pattern
	 *            查找的名字，可以包含*号替换
	 * @param replacement
	 *            替换的结果名字
	 * @return 替换的名称列表
	 */
	public List<Rename> findAndReplace(String pattern, String replacement) {
		List<Rename> changedNames = new ArrayList<Rename>();
		// Matches are collected first and renamed afterwards, because renaming edits the nets map
		// being iterated. Every match gets the same replacement: the first creates that net, and
		// later ones only add their pin locations to it.
		if (pattern.contains("*")) {
			String regex = StringUtils.wildcardToRegex(pattern);
			for (String netName : nets.keySet()) {
				if (netName.matches(regex)) {
					changedNames.add(new Rename(netName, replacement));
				}
			}
			for (Rename rename : changedNames) {
				renameNet(rename.oldName(), rename.newName());
			}
			return changedNames;
		}

		// 如果是bus，则调用bus的替换方法，否则直接按名称替换
		if (pattern.matches(".*\\[\\d+:\\d+\\]")) { // is bus
			if (replacement.matches(".*\\[\\d+:\\d+\\]")) { // bus rename
				return renameBus(pattern, replacement);
			}
		} else { // not bus
			if (renameNet(pattern, replacement)) {
				changedNames.add(new Rename(pattern, replacement));
			}
		}
		return changedNames;
	}

	/**
	 * 查找、删除pattern，返回所有的删除的名称列表
	 * 
	 * @param pattern
	 *            查找的名字，可以包含*号替换
	 * @return 删除的名称列表
	 */
	public List<String> findAndRemove(String pattern) {
		List<String> removeNames = new ArrayList<String>();
		// Names are gathered before removal, since removeNet edits the map being iterated.
		if (pattern.contains("*")) {
			String regex = StringUtils.wildcardToRegex(pattern);
			for (String netName : nets.keySet()) {
				if (netName.matches(regex)) {
					removeNames.add(netName);
				}
			}
			for (String netName : removeNames) {
				Net net = getNet(netName);
				if (net != null) {
					removeNet(net);
				}
			}
			return removeNames;
		}

		// 如果是bus，出错，不支持删除bus
		if (pattern.matches(".*\\[\\d+:\\d+\\]")) { // is bus
			// Only single nets can be removed without a wildcard.
			throw new UnsupportedOperationException("Not support remove bus"); // not remove bus directly
		} else { // not bus
			Net net = getNet(pattern);
			if (net != null) {
				removeNet(net);
			}
		}
		return removeNames;
	}

	/**
	 * @return true 名称发生了修改，这个名称已经在了删除了老的名称，加入了新的名称
	 */
	public final boolean renameNet(final String oldName, final String newName) {
		// Identical names change nothing and return false.
		if (oldName.equals(newName)) {
			return false;
		}
		// 寻找老的名字代表的net对象
		Net oldNet = nets.get(oldName);
		if (oldNet == null) {
			Logger.logger.debug("Net " + oldName + " not found to rename.");
			return false;
		}

		// 寻找新的名字，如果不存在，新建一个名称net
		Net newNet = nets.get(newName);
		if (newNet == null) {
			// The new name is split into base name and index using the current bus-bit characters.
			// The net keeps the old type, slot and parent bus.
			Net.Entry entry = Net.Entry.valueOf(newName, bitBusCharacters);
			newNet = addNet(oldNet.type(), entry.baseName(), entry.index(), oldNet.slot(), oldNet.parentBus());
		}

		// 转移代码
		removeNet(oldNet);
		for (Pin pin : oldNet.getPins()) {
			newNet.addPin(pin.location());
		}
		return true;
	}

	private Bus getBusFromName(String oldName) {
		// Brackets here are always "[lo:hi]", whatever the bus-bit characters are. With "<" ">",
		// "D[3:0]" looks up "D<3>". The bounds must match the bus in the same order, or an Error
		// is thrown.
		Pattern p = Pattern.compile("(.*)\\[(\\d+):(\\d+)\\]");
		Matcher m = p.matcher(oldName);
		if (m.matches()) { // bus 重命名
			String baseName = m.group(1);
			int lowerBound = Integer.parseInt(m.group(2));
			int upperBound = Integer.parseInt(m.group(3));
			// 寻找Bus，首先根据老的名字，找到 xxx<1> 的Net
			String netName = baseName + bitBusCharacters.getOpenCharacter() + lowerBound
					+ bitBusCharacters.getCloseCharacter();
			Net net = nets.get(netName);
			Bus bus = net == null ? null : net.parentBus();
			if (bus == null) {
				throw new Error("No such bus " + oldName + " found.");
			}
			if (lowerBound != bus.lowerBound() || upperBound != bus.upperBound()) {
				throw new Error("The lower bound and upper bound of bus " + oldName + " is not equals to " + bus
						+ ". Check the range or index order.");
			}
			return bus;
		}
		return null;
	}

	public final List<Rename> renameBus(final String oldName, final String newName) {
		if (oldName.equals(newName)) {
			return Collections.emptyList();
		}
		List<Rename> renames = new ArrayList<Rename>();
		final Bus bus = getBusFromName(oldName);
		if (bus == null) {
			return Collections.emptyList();
		}
		// 需要找到原来的Bus的key，然后重新设置值，因为map里面使用了bus的hash
		Bus keyBus = null;
		// Finds the source bus whose busmap value is this bus. keyBus stays null if no entry maps
		// to it.
		for (Map.Entry<Bus, Bus> entry : busmap.entrySet()) {
			if (entry.getValue() == bus) {
				keyBus = entry.getKey();
			}
		}

		/*
		 * 需要新建一个bus，把原来的net连接进去
		 */
		Pattern p = Pattern.compile("(.*)\\[(\\d+):(\\d+)\\]");
		Matcher m = p.matcher(newName);
		if (m.matches()) { // bus 重命名
			String baseName = m.group(1);
			int lowerBound = Integer.parseInt(m.group(2));
			int upperBound = Integer.parseInt(m.group(3));
			// 还需要重新设置bus对象的值，这一点比较危险
			Bus newBus = addBus(baseName, lowerBound, upperBound, bus.incrValue());
			// Keeps the same source key, so a later addBus(source) returns the renamed bus.
			busmap.put(keyBus, newBus);
			// 接下来对每一个net进行重命名
			List<Net> list = bus.expand();
			// 步长与原bus相同，方向由新的上下界决定
			int step = lowerBound < upperBound ? bus.incrValue() : -bus.incrValue();
			int index = lowerBound;
			// The slotCmp order decides which old net receives which new index.
			Collections.sort(list, slotCmp);
			for (Net oldNet : list) {
				Net newNet = addNet(oldNet.type(), baseName, index, oldNet.slot(), newBus);
				newBus.addNet(newNet);
				for (Pin pin : oldNet.getPins()) {
					newNet.addPin(pin.location());
				}
				// Removes the old net from the map only; the old bus's member list is left as it
				// was.
				nets.remove(oldNet.fullName());
				renames.add(new Rename(oldNet.fullName(), newNet.fullName()));
				index += step;
			}
			return renames;
		}
		return renames;
	}

	/**
	 * get the count number for this basename
	 * 
	 * @param baseName
	 *            name of the basename of the net
	 */
	public int getCount(String baseName) {
		return netCounter.get(baseName);
	}

	@Override
	public final Collection<Net> getNets() {
		return nets.values();
	}

	@Override
	public final Net getNet(String fullName) {
		return nets.get(fullName);
	}

	/**
	 * Returns true if a net with the specified full name is registered with
	 * this symbol; false otherwise.
	 * 
	 * @param fullName
	 *            the net's full name
	 * @return true if the symbol has a net with the specified full name
	 */
	public final boolean containsNet(String fullName) {
		return nets.containsKey(fullName);
	}

	@Override
	public final String toString() {
		return String.format("Symbol[name=%s,location=%s,size=%s]", name, location, size);
	}

	@Override
	public final String getName() {
		return name;
	}

	public final void setCellName(final String name) {
		this.name = name;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	public final String asKey() {
		// A null view name gives "name:null".
		return this.name + ":" + this.viewName;
	}

	public final Point getLocation() {
		return location.getLocation();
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

	@Override
	public final boolean equals(Object obj) {
		// Equality and hash depend on the name alone.
		if (obj instanceof Symbol) {
			return this.name.equals(((Symbol) obj).getName());
		}
		return super.equals(obj);
	}

	@Override
	public final int hashCode() {
		return name.hashCode();
	}

	/**
	 * Get X UOR
	 */
	public final int getX() {
		return this.location.getX();
	}

	/**
	 * Get Y UOR
	 */
	public final int getY() {
		return this.location.getY();
	}

	/**
	 * Get real symbol X value = x / 1000000.0
	 */
	public final double realX() {
		// Location is in units of 1e-6, so 2500000 gives 2.5.
		return this.location.getX() / 1000000.0;
	}

	/**
	 * Get real symbol Y value = y / 1000000.0
	 */
	public final double realY() {
		return this.location.getY() / 1000000.0;
	}

	/**
	 * Bus style characters.
	 * 
	 * @return Open/close Busbit style characters
	 */
	public final BusBitCharacters busBitCharacters() {
		return bitBusCharacters;
	}

	/**
	 * Bus style characters.
	 * 
	 * @param bitBusCharacters
	 *            - Open/close Busbit style characters
	 */
	public final void setBusBitCharacters(final BusBitCharacters bitBusCharacters) {
		this.bitBusCharacters = bitBusCharacters;
		this.lchar = bitBusCharacters.getOpenCharacter();
		this.rchar = bitBusCharacters.getCloseCharacter();
	}

	public final String lchar() {
		return lchar;
	}

	public final String rchar() {
		return rchar;
	}

	/**
	 * Get real symbol width value = width / 1000000.0
	 */
	public final double realWidth() {
		return this.size.getWidth() / 1000000.0;
	}

	/**
	 * Get real symbol height value = height / 1000000.0
	 */
	public final double realHeight() {
		return this.size.getHeight() / 1000000.0;
	}

	private class Net0 implements Net {

		protected Symbol symbol = Symbol.this;
		protected String baseName;
		protected int index;

		private List<Pin> pins = new ArrayList<Pin>();
		private volatile int hashCode;

		protected Net.Type type;
		protected Bus parent;
		int slot;

		public Net0(final Net.Type type, final String name, final int index, final int slot, final Bus parent) {
			this.type = type;
			this.baseName = name;
			this.index = index;
			this.slot = slot;
			this.parent = parent;
			this.hashCode = hashCode0();
		}

		public Net0(final Net.Type type, final String name, final int index) {
			this(type, name, index, 0, null);
		}

		public Net0(final Net.Type type, final String name) {
			this(type, name, Integer.MIN_VALUE);
		}

		@Override
		public Pin addPin(final Point lcation) {
			// The Pin0 constructor appends the pin to this net's list, so the returned pin need
			// not be stored.
			return new Pin0(lcation);
		}

		@Override
		public void removePin(Pin pin) {
			pins.remove(pin);
		}

		@Override
		public List<Pin> getPins() {
			return pins;
		}

		@Override
		public void addAllPin(final List<Point> points) {
			for (Point point : points) {
				addPin(point);
			}
		}

		@Override
		public void removeAllPin() {
			pins.clear();
		}

		/**
		 * This method constructs a hash code by XOR-combining the base name
		 * hash code, the index times 31 and the symbol hash code times 31.
		 * 
		 * @see Symbol#hashCode()
		 * @see String#hashCode()
		 */
		private int hashCode0() {
			// Computed once in the constructor and cached. Symbol.hashCode follows the cell name,
			// so the stored value keeps the name the symbol had when the net was built. All inputs
			// are ints, so the upper half of bits is only sign extension (0 or -1), and the final
			// XOR either leaves the value alone or inverts it.
			long bits = baseName.hashCode();
			bits ^= index * 31;
			bits ^= symbol.hashCode() * 31;
			return (int) bits ^ (int) (bits >> 32);
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof Net0) {
				Net0 net = (Net0) obj;
				// Type, slot and parent bus are not compared, matching what the hash uses.
				if (symbol.equals(net.symbol) && baseName.equals(net.baseName) && index == net.index) {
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
		public Net.Type type() {
			return type;
		}

		@Override
		public Symbol getSymbol() {
			return symbol;
		}

		@Override
		public String baseName() {
			return baseName;
		}

		@Override
		public String fullName() {
			if (hasIndex()) {
				// Uses the symbol's current bus-bit characters, while the nets map key was taken
				// at put time. Set the characters before adding indexed nets, or the keys and
				// fullName() will differ.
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
				return baseName + "<" + index + ">";
			}
			return baseName;
		}

		private class Pin0 implements Pin {
			private Net net = Net0.this;
			private Point location;
			private volatile int hashCode;

			public Pin0(final Point location) {
				this.location = location;
				net.getPins().add(this);
				// Uses the slot at construction; later slot changes from normalize do not update
				// it.
				this.hashCode = hashCode0();
			}

			private int hashCode0() {
				long bits = location.hashCode();
				bits ^= net.slot() * 31;
				return (int) bits ^ (int) (bits >> 32);
			}

			@Override
			public Net getNet() {
				return net;
			}

			@Override
			public Point location() {
				return location;
			}

			@Override
			public int hashCode() {
				return hashCode;
			}

			@Override
			public boolean equals(Object obj) {
				if (obj instanceof Pin0) {
					Pin0 p = (Pin0) obj;
					if (net.equals(p.net) && location.equals(p.location)) {
						return true;
					}
					return false;
				}
				return super.equals(obj);
			}

			@Override
			public String toString() {
				return new StringBuilder("Pin[location=").append(location).append("]").toString();
			}

			@Override
			public boolean isInterface(Symbol sym) {
				// Coordinates relative to the symbol. True when either coordinate lies on a
				// boundary line: with width 100, x=100 is true for any y.
				if (this.location.getX() != 0 && this.location.getX() != sym.getWidth() && this.location.getY() != 0
						&& this.location.getY() != sym.getHeight()) {
					return false;
				}
				return true;
			}

			@Override
			public Edge edge() {
				Symbol sym = this.net.getSymbol();
				// Coordinates are absolute. Checks run bottom, top, left, right, so a corner
				// counts as BOTTOM or TOP. For a symbol at (10,20) sized 100x50, y=20 is BOTTOM
				// and y=70 is TOP.
				if (this.location.getY() == sym.getY()) {
					return Edge.BOTTOM;
				}
				if (this.location.getY() == (sym.getY() + sym.getHeight())) {
					return Edge.TOP;
				}
				if (this.location.getX() == sym.getX()) {
					return Edge.LEFT;
				}
				if (this.location.getX() == (sym.getX() + sym.getWidth())) {
					return Edge.RIGHT;
				}
				return Edge.NONE;
			}

		}

		@Override
		public Net.Type changeType(Net.Type newtype) {
			// POWER and GLOBAL never change, and TIE may change only to POWER or GLOBAL. Returns
			// the previous type, or the unchanged type when refused.
			if (type == Net.Type.POWER || type == Net.Type.GLOBAL) {
				return type;
			}
			if (type == Net.Type.TIE && newtype != Net.Type.POWER && newtype != Net.Type.GLOBAL) {
				return type;
			}
			Net.Type oldtype = type;
			type = newtype;
			return oldtype;
		}

		@Override
		public Bus parentBus() {
			return parent;
		}

		@Override
		public int slot() {
			return slot;
		}

		@Override
		public Point firstLocation() {
			// Throws IndexOutOfBoundsException when the net has no pins.
			return this.pins.get(0).location();
		}
	}

	private class Bus0 implements Bus {

		String baseName;

		private int lowerBound;

		private int upperBound;

		private int incrValue;

		private Symbol symbol = Symbol.this;

		List<Point> locations = new ArrayList<Point>();

		private List<Net> expandList;

		public Bus0(String baseName, int lowerBound, int upperBound, int incrValue) {
			super();
			this.baseName = baseName;
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
			this.incrValue = incrValue;
		}

		@Override
		public String fullName() {
			// Always uses angle brackets and shows the step only when it is not 1: "D<3:0>",
			// "D<0:6:2>".
			return baseName + "<" + lowerBound + ":" + upperBound + (incrValue == 1 ? "" : ":" + incrValue) + ">";
		}

		public String toString() {
			return fullName();
		}

		@Override
		public int incrValue() {
			return incrValue;
		}

		@Override
		public int lowerBound() {
			return lowerBound;
		}

		@Override
		public int upperBound() {
			return upperBound;
		}

		@Override
		public String baseName() {
			return baseName;
		}

		@Override
		public List<Net> expand() {
			// Built only on the first call. Missing members are created as SIGNAL nets, with slot
			// equal to their position, and every bus location is added to each member as a pin.
			// Equal bounds take the descending branch and yield one net. Lower 3, upper 0, incr 1
			// gives 3,2,1,0 with slots 0 to 3. incrValue must be positive, or the index never
			// reaches the end.
			if (expandList != null) {
				return expandList;
			}
			expandList = new ArrayList<Net>();
			if (lowerBound < upperBound) {
				int slot = 0;
				for (int index = lowerBound; index <= upperBound; index += incrValue, slot++) {
					Net net = symbol.getNet(baseName + symbol.lchar() + index + symbol.rchar());
					if (net == null) {
						net = symbol.addNet(Net.Type.SIGNAL, baseName, index, slot, this);
					}
					net.addAllPin(locations);
					expandList.add(net);
				}
			} else {
				int slot = 0;
				for (int index = lowerBound; index >= upperBound; index -= incrValue, slot++) {
					Net net = symbol.getNet(baseName + symbol.lchar() + index + symbol.rchar());
					if (net == null) {
						net = symbol.addNet(Net.Type.SIGNAL, baseName, index, slot, this);
					}
					net.addAllPin(locations);
					expandList.add(net);
				}
			}
			return expandList;
		}

		@Override
		public void addLocation(Point pt) {
			locations.add(pt);
		}

		@Override
		public List<Point> locations() {
			return locations;
		}

		@Override
		public void addNet(Net net) {
			// A list started here is the one expand() later returns unchanged, so expand() then
			// creates no members.
			if (expandList == null) {
				expandList = new ArrayList<Net>();
			}
			expandList.add(net);
		}

		@Override
		public void normalize() {
			// Bounds become the first and last index after sorting. Slots are renumbered from 0
			// only when a bound changes. For declared 0:3 holding D<1>,D<2>,D<3>, the bounds
			// become 1:3 and the slots 0,1,2.
			expand();
			if (expandList.isEmpty()) {
				return;
			}
			Collections.sort(expandList, slotCmp);
			int lb = expandList.get(0).index();
			int ub = expandList.get(expandList.size() - 1).index();
			boolean change = false;
			if (lb != lowerBound) {
				lowerBound = lb;
				change = true;
			}
			if (ub != upperBound) {
				upperBound = ub;
				change = true;
			}
			if (!change) {
				return;
			}
			int slot = 0;
			for (Net net : expandList) {
				((Net0) net).slot = (slot++);
			}

		}
	}

	/**
	 * Null until setInstances is called.
	 */
	private Map<String, ? extends NetlistReference> instances;
	private Map<Net, Net> instanceNet = new HashMap<Net, Net>();

	/**
	 * Returns the map of instances of this symbol, or null if none has been
	 * set. <i><b>Any changes to this Map effect this symbols instances
	 * map.</b></i>
	 * 
	 * @return the instances map
	 * 
	 * @see Netlist
	 * @see Symbol
	 */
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

}
