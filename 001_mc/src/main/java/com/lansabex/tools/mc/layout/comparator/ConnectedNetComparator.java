/*
 * Orders connected nets by their first net alone through the supplied net comparator, so groups
 * whose first nets compare equal are equal whatever else they hold. Each group needs at least one
 * net, or get(0) fails.
 */
package com.lansabex.tools.mc.layout.comparator;

import com.lansabex.tools.mc.layout.ConnectedNet;
import com.lansabex.tools.mc.layout.Net;

import java.util.Comparator;
import java.util.List;

/**
 * Net Order 재정의
 *
 */
public class ConnectedNetComparator implements Comparator<ConnectedNet> {
    private Comparator<Net> netComparator;

    public ConnectedNetComparator(Comparator<Net> netComparator) {
        this.netComparator = netComparator;
    }

    public final int compare(ConnectedNet o1, ConnectedNet o2) {
    	List<Net> l1 = o1.getNets();
    	List<Net> l2 = o2.getNets();
    	// 각 연결 net의 첫 번째 net끼리 비교
    	Net net1 = l1.get(0);
    	Net net2 = l2.get(0);
    	int c = netComparator.compare(net1, net2);
        return c;
    }
}
