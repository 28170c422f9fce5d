/*
 * Holds the X and Y gap lists, each kept in Gap's natural sort order. It returns the first gap, in
 * that order, that applies to a given column or row index. When several gaps match, the list order
 * decides which one wins; null means no gap applies.
 */
package com.lansabex.tools.mc.rom3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GapSection {

    private List<Gap> xGapsSortedPriority = new ArrayList<Gap>();

    private List<Gap> yGapsSortedPriority = new ArrayList<Gap>();

    public List<Gap> getXGapsSortedPriority() {
        return this.xGapsSortedPriority;
    }

    /**
     * Sorts the given list in place and keeps that same list, so the caller's list is reordered
     * and later changes to it show up here. Gap must be Comparable for Collections.sort.
     */
    public void setXGapsSortedPriority(List<Gap> gapsUnSortedPriority) {
        this.xGapsSortedPriority = gapsUnSortedPriority;
        Collections.sort(this.xGapsSortedPriority);
    }

    public List<Gap> getYGapsSortedPriority() {
        return this.yGapsSortedPriority;
    }

    public void setYGapsSortedPriority(List<Gap> gapsUnSortedPriority) {
        this.yGapsSortedPriority = gapsUnSortedPriority;
        Collections.sort(this.yGapsSortedPriority);
    }

    /**
     * Three cases. An index at or past cellColumnNumber needs a matching gap with getLast true.
     * Index 0 takes the first gap whose start is 0, ignoring its cycle. Any other index takes the
     * first gap where (index - start) % cycle is 0, e.g. start 1, cycle 2 matches 3 but not 4.
     * Indices below start also match when the difference is a multiple of cycle: start 5, cycle 2
     * matches 3.
     */
    public Gap findXGapAtCellColumnIndex(int cellColumnIndex, int cellColumnNumber) {
        if (cellColumnIndex >= cellColumnNumber) {
            for (int i = 0; i < this.xGapsSortedPriority.size(); i++) {
                Gap g = this.xGapsSortedPriority.get(i);
                int tmp = (cellColumnIndex - g.getStart()) % g.getCycle();
                if (tmp == 0 && g.getLast()) {
                    return g;
                }
            }
            return null;
        } else if (cellColumnIndex == 0) {
            for (int i = 0; i < this.xGapsSortedPriority.size(); i++) {
                if (this.xGapsSortedPriority.get(i).getStart() == 0) {
                    return this.xGapsSortedPriority.get(i);
                }
            }
            return null;
        } else {
            for (int i = 0; i < this.xGapsSortedPriority.size(); i++) {
                Gap g = this.xGapsSortedPriority.get(i);
                if ((cellColumnIndex - g.getStart()) % g.getCycle() == 0) {
                    return g;
                }
            }
            return null;
        }
    }

    /**
     * Same three cases as findXGapAtCellColumnIndex, applied to the Y list with a row index and
     * row count.
     */
    public Gap findYGapAtCellRowIndex(int cellRowIndex, int cellRowNumber) {
        if (cellRowIndex >= cellRowNumber) {
            for (int i = 0; i < this.yGapsSortedPriority.size(); i++) {
                Gap g = this.yGapsSortedPriority.get(i);
                int tmp = (cellRowIndex - g.getStart()) % g.getCycle();
                if (tmp == 0 && g.getLast()) {
                    return g;
                }
            }
            return null;
        } else if (cellRowIndex == 0) {
            for (int i = 0; i < this.yGapsSortedPriority.size(); i++) {
                if (this.yGapsSortedPriority.get(i).getStart() == 0) {
                    return this.yGapsSortedPriority.get(i);
                }
            }
            return null;
        } else {
            for (int i = 0; i < this.yGapsSortedPriority.size(); i++) {
                Gap g = this.yGapsSortedPriority.get(i);
                if ((cellRowIndex - g.getStart()) % g.getCycle() == 0) {
                    return g;
                }
            }
            return null;
        }
    }

}
