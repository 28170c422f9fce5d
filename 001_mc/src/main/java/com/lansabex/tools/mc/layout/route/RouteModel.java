/*
 * Immutable record of one routed wire: the source index, the chosen destination index and the jog
 * or track value the router assigned, read through getters.
 */
package com.lansabex.tools.mc.layout.route;

public class RouteModel {
    
    private int srcIndex;
    private int destIndex;
    private int seperation;
    
    public RouteModel(int srcIndex, int destIndex, int seperation) {
        super();
        this.srcIndex = srcIndex;
        this.destIndex = destIndex;
        this.seperation = seperation;
    }
    
    public int getSeperation() {
        return seperation;
    }
    
    public int getDestIndex() {
        return destIndex;
    }

    public int getSrcIndex() {
        return srcIndex;
    }


}
