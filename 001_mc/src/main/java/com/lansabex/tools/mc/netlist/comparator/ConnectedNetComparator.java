package com.lansabex.tools.mc.netlist.comparator;

import com.lansabex.tools.mc.netlist.ConnectedNet;
import com.lansabex.tools.mc.netlist.Net;

import java.util.Comparator;
import java.util.List;

/**
 * The class uses for comparing connected nets.
 *
 */
public class ConnectedNetComparator implements Comparator<ConnectedNet> {
	/**
	 * The object use for compare 2 nets.
	 */
	private Comparator<Net> netComparator;
	/**
	 * The constructor create new object with net comparator parameter.
	 * 
	 * @param netComparator the comparator object.
	 */
	public ConnectedNetComparator(Comparator<Net> netComparator) {
		this.netComparator = netComparator;
	}
	/**
	 * Orders connected nets by their first net alone, using the supplied net comparator. An empty
	 * nets list makes get(0) throw IndexOutOfBoundsException.
	 */
	@Override
	public final int compare(ConnectedNet o1, ConnectedNet o2) {
		List<Net> l1 = o1.getNets();
		List<Net> l2 = o2.getNets();
		
		Net net1 = l1.get(0);
		Net net2 = l2.get(0);
		int c = netComparator.compare(net1, net2);
		return c;
	}

}
