/*
 * Result list of routed wires that also keeps the overall separation and a set of every
 * destination index used. The set is filled in the public constructor, so containsIndex answers
 * without scanning the list.
 */
package com.lansabex.tools.mc.layout.route;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteModelList extends ArrayList<RouteModel> {
    
    
    private static final long serialVersionUID = 5674100748669979389L;
    private int seperation;
    /**
     * Shared instance returned for empty input; its separation is 0 and containsIndex is false for
     * every index.
     */
    private static RouteModelList EMPTY = new RouteModelList();
    private Set<Integer> dest = new HashSet<>();
    
    private RouteModelList() {
        seperation = 0;
    }

    public RouteModelList(int seperation, List<RouteModel> models) {
        super();
        this.seperation = seperation;
        addAll(models);
        for (RouteModel rm : models) {
            dest.add(rm.getDestIndex());
        }
    }

    public int getSeperation() {
        return seperation;
    }
    
    public static RouteModelList emptyInfo() {
        return EMPTY;
    }

    public boolean containsIndex(Integer index) {
        return dest.contains(index);
    }

}
