package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Point;

import java.util.List;

/**
 * Bit range of a bus. Its member nets are added one by one through addNet.
 */
public interface Bus {

    public String baseName();

    public int lowerBound();

    public int upperBound();
    
    /**
     * 비트 인덱스 증가값을 의미한다. Expanded net의 lBound로부터 uBound 비교하여 증가할 것인지 감소할 것인지 정한다.
     */
    public int incrValue();
    
    public String fullName();

    public List<Net> expand();

    public List<Point> locations();

    public void addLocation(Point p);

    public void addNet(Net net);

    public void normalize();
}
