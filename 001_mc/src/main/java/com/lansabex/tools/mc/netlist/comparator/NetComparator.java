/*
 * Orders nets through a chain of tie-breakers: net type first, then pin presence, then each net's
 * first pin via the supplied pin comparator, then index within a shared parent bus, then full
 * name, then symbol name. Each later key is used only while all earlier keys compare equal.
 */
package com.lansabex.tools.mc.netlist.comparator;

import com.lansabex.tools.mc.netlist.Net;
import com.lansabex.tools.mc.netlist.Pin;

import java.util.Comparator;
import java.util.List;

/**
 * The class uses for comparing nets.
 *
 */
public class NetComparator implements Comparator<Net> {
	/**
	 * The object use for compare 2 pins.
	 */
	private Comparator<Pin> pinComparator;
	/**
	 * The constructor create new object with pin comparator parameter.
	 * 
	 * @param comparator the comparator object.
	 */
	public NetComparator(Comparator<Pin> comparator) {
		this.pinComparator = comparator;
	}
	@Override
	public final int compare(Net o1, Net o2) {
		int cmp = o1.type().compareTo(o2.type());
		if(cmp !=0) {
			return cmp;
		} else {
			List<Pin> l1 = o1.getPins();
			List<Pin> l2 = o2.getPins();
			// A net without pins sorts before one with pins. When both are empty, the pin step is
			// skipped and c stays 0.
			if(l1.size() == 0 && l2.size() != 0) {
				return -1;
			} else if(l1.size() != 0 && l2.size() == 0) {
				return 1;
			}
			int c = 0;
			if(!(l1.size() == 0 || l2.size() == 0)) {
				Pin pin1 = l1.get(0);
				Pin pin2 = l2.get(0);
				c = pinComparator.compare(pin1, pin2);
			}
			// The parent buses are compared by reference, so index order applies only to nets of
			// the very same bus object. Other nets fall through to name order.
			if(c == 0 && o1.parentBus() == o2.parentBus()) {
				c = Integer.valueOf(o1.index()).compareTo(Integer.valueOf(o2.index()));
			}
			if(c == 0) {
				c = o1.fullName().compareTo(o2.fullName());
			}
			if(c == 0) {
				String s1 = o1.getSymbol().getName();
				String s2 = o2.getSymbol().getName();
				c = s1.compareTo(s2);
			}
			return c;
		}
	}
}
