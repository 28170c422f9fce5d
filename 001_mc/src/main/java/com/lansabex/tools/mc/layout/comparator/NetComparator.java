/*
 * Orders nets by type in the declared order of Net.Type, so a GROUND net precedes a POWER net.
 * Nets without pins come before nets with pins. The first pins are then compared with the supplied
 * pin comparator, and remaining ties go to full name, then leaf cell name.
 */
package com.lansabex.tools.mc.layout.comparator;

import com.lansabex.tools.mc.layout.Net;
import com.lansabex.tools.mc.layout.Pin;

import java.util.Comparator;
import java.util.List;

/**
 * Net 재정렬을 위한 Class
 *
 */
public class NetComparator implements Comparator<Net> {
    private Comparator<Pin> pinComparator;

    /**
     * Constructor
     * 
     * @param comparator
     */
    public NetComparator(Comparator<Pin> comparator) {
        this.pinComparator = comparator;
    }

    public final int compare(Net o1, Net o2) {
    	int cmp = o1.type().compareTo(o2.type());
    	if(cmp!=0) return cmp;
        List<Pin> l1 = o1.getPins();
        List<Pin> l2 = o2.getPins();
        if (l1.size() == 0 && l2.size() != 0) {
            return -1;
        }
        if (l1.size() != 0 && l2.size() == 0) {
            return 1;
        }
        int c = 0;
        // With both lists empty, c stays 0 and the names decide.
        if (l1.size() != 0 && l2.size() != 0) {
        	Pin pin1 = l1.get(0);
            Pin pin2 = l2.get(0);
	        c = pinComparator.compare(pin1,pin2);
        }
        if (c == 0) c = o1.fullName().compareTo(o2.fullName());
        if (c == 0) {
        	String s1 = o1.getLeafCell().getName();
        	String s2 = o2.getLeafCell().getName();
        	c = s1.compareTo(s2);
        }
        return c;
    }
}
