/*
 * Assigns each source position, taken in ascending order, to a destination position and gives it a
 * jog value, so that parallel wires stay at least width plus spacing apart. The constructor stores
 * the positions and, when nearest search is on, builds an interval lookup over consecutive
 * destination pairs. route() walks the sources from the lowest up: indexOfDest picks a target
 * above the previous wire's target, and checkSpacing tests whether the new wire clears the
 * previous one. Wires that do not clear join a run whose jog grows by one per step. updateJogs
 * turns each finished run into track numbers and raises the overall separation, and the result
 * pairs each source index with its destination and jog.
 */
package com.lansabex.tools.mc.layout.route;

import com.lansabex.tools.mc.util.IntervalTree;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RiverRouter {
    
    private List<BigDecimal> src;
    private List<BigDecimal> dest;
    private BigDecimal width;
    private BigDecimal spacing;
    
    /**
     * Maps each closed interval [dest[i], dest[i+1]] to i, so a source position finds the gap it
     * falls in.
     */
    private IntervalTree<BigDecimal, Integer> lookup = new IntervalTree<BigDecimal, Integer>();
    /**
     * Per-source jog. A wire that starts a run gets the sign of comparing its source with its
     * destination; each further wire in the same run is one larger in magnitude, until updateJogs
     * rewrites the run.
     */
    private int[] jogs;
    /**
     * Largest track number seen in any closed run; it becomes the separation of the returned list.
     */
    private int separation;
    private final int lastIndex;
    /**
     * Filled by route() and never cleared, like jogs and separation, so one instance serves one
     * route() call.
     */
    private List<RouteModel> output;
    private boolean searchNearest = true;
    private boolean searchNearestBothSide = false;
    
    /**
     * Zero turns the minimum-distance pass in indexOfDest off; only a positive value makes it look
     * for a destination at least this far from the source.
     */
    private BigDecimal minDistance = BigDecimal.ZERO;
    
    public boolean isSearchNearestBothSide() {
        return searchNearestBothSide;
    }

    public void setSearchNearestBothSide(boolean searchNearestBothSide) {
        this.searchNearestBothSide = searchNearestBothSide;
    }
    
    /**
     * Like the both-side flag, this is read only inside route(), so it must be set before that
     * call.
     */
    public void setMinDistance(BigDecimal minDistance) {
        this.minDistance = minDistance;
    }

    public RiverRouter(List<BigDecimal> src, List<BigDecimal> dest, BigDecimal width,
            BigDecimal spacing) {
        this(src, dest, width, spacing, true);
    }
    
    /**
     * With searchNearest false no lookup is built and source i goes to destination i, so dest then
     * needs at least src.size() entries. With it true, initLookup rejects a dest list shorter than
     * src.
     */
    public RiverRouter(List<BigDecimal> src, List<BigDecimal> dest, BigDecimal width,
            BigDecimal spacing, boolean searchNearest) {
        super();
        this.src = src;
        this.dest = dest;
        this.width = width;
        this.spacing = spacing;
        this.jogs = new int[src.size()];
        lastIndex = src.size() - 1;
        output = new ArrayList<RouteModel>(src.size());
        this.searchNearest = searchNearest;
        if (searchNearest) {
            initLookup();
        }
    }

    private void initLookup() {
        if (dest.size() < src.size()) {
            throw new IllegalArgumentException("Dest size is lower than source size"+dest.size()+"<"+src.size()); 
        }
        int lastDestIndex = dest.size() - 1;
        // Stops one short of the end because each interval takes the next destination as its upper
        // bound.
        for (int index = 0; index < lastDestIndex; index ++) {
            lookup.insert(dest.get(index), dest.get(index + 1), index);            
        }
        // Zero-length interval for the last destination, which also gives a one-entry dest list a
        // lookup entry.
        lookup.insert(dest.get(lastDestIndex), dest.get(lastDestIndex), lastDestIndex);
    }
    
    /**
     * Starting from the gap that holds the source, moves up until the candidate lies above
     * fromIndex and at least width plus spacing beyond dest[fromIndex]. Example: dest 0,2,4,6,
     * width 1, spacing 2, fromIndex 1 and source 4.5 give k=2, then 4-2-3=-1, so k=3 with 6-2-3=1,
     * which is accepted.
     */
    private int indexOfDest(int srcIndex, int fromIndex) {
        if (!searchNearest) {
            return srcIndex;
        }
        //find the closest grid but not the same.
        Integer k = lookup.quicksearch(src.get(srcIndex), src.get(srcIndex));
        if (k == null) {
            throw new InternalError("Unknown error, contact developer, the input dest list may not enought to find a closest grid.");
        }
        BigDecimal d1 = spacing.add(width);
        BigDecimal d2 = dest.get(k).subtract(dest.get(fromIndex));
        BigDecimal delta = d2.subtract(d1);
       
        // The k bound stops at the last destination even if it is still too close; the check below
        // then decides.
        while ((delta.compareTo(BigDecimal.ZERO) < 0 || k <= fromIndex) && k < dest.size() - 1) {
            k++;
            d1 = spacing.add(width);
            d2 = dest.get(k).subtract(dest.get(fromIndex));
            delta = d2.subtract(d1);
        }
        // Only the first source may end with a too-close or non-advancing destination; for any
        // later source this means the list ran out.
        if (srcIndex > 0 && (delta.compareTo(BigDecimal.ZERO) < 0 || k <= fromIndex)) {
            throw new IllegalArgumentException("No dest grid left for src[" + srcIndex + "]=" + src.get(srcIndex));
        }
        // Compares dest[k] with the next destination, clamped to the last index, and keeps the one
        // nearer the source; a tie takes the upper one.
        if (searchNearestBothSide) {
            
            BigDecimal srcPos = src.get(srcIndex);
            int k1 = k;
            BigDecimal d11 = srcPos.subtract(dest.get(k1)).abs();
            int k2 = Math.min(k + 1, dest.size() - 1);
            BigDecimal d21 = dest.get(k2).subtract(srcPos).abs();
            k = d11.compareTo(d21) < 0 ? k1 : k2;
        }
        // Searches down from k, not below fromIndex, and up from k+1 for a destination at least
        // minDistance from the source, then returns the nearer. If the downward search reached
        // fromIndex it returns the upward result, and a tie goes to the lower one.
        if (minDistance.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal srcPos = src.get(srcIndex);
            
            int k1 = k;
            BigDecimal d11 = srcPos.subtract(dest.get(k1)).abs();
            while (k1 > fromIndex && d11.compareTo(minDistance) < 0) {
                k1--;
                d11 = srcPos.subtract(dest.get(k1)).abs();
            }
            int k2 = Math.min(k + 1, dest.size() - 1);

            BigDecimal d21 = srcPos.subtract(dest.get(k2)).abs();
            int size = dest.size() - 1;
            while (k2 < size && d21.compareTo(minDistance) < 0) {
                k2++;
                d21 = srcPos.subtract(dest.get(k2)).abs();
            }
            if (k1 == fromIndex) {
                return k2;
            }
            return d11.compareTo(d21) <= 0 ? k1 : k2;

        }
        return k;
    }
    
    /**
     * ensureOrder checks both lists even when src is empty, before the shared empty result is
     * returned.
     */
    public RouteModelList route() {
        ensureOrder();
        if (src.size() == 0) {
            return RouteModelList.emptyInfo();
        }
        // first jog is always non-jog
        int fromIndex = 0;
        
        int srcIndex = 0;
        // srcDestMap[i] holds the destination chosen for source i.
        int[] srcDestMap = new int[src.size()];
        
        // the first goes to the closest grid
        // !!! Here maybe a problem, make sure the 'first one' have enough space
        // to route
        int destIndex = indexOfDest(0, 0);
        
        // Starts the first run with a jog of -1, 0 or 1.
        updateJog(srcIndex, destIndex);
        srcDestMap[srcIndex] = destIndex;
        
        // save prev for check the spacing
        int prevSrcIndex = srcIndex;
        int prevDestIndex = destIndex;
        
        for (srcIndex = 1; srcIndex <= lastIndex; srcIndex ++) {
            // Passing the previous destination forces each wire onto a destination above the one
            // before and clear of it.
            destIndex = indexOfDest(srcIndex, prevDestIndex);
            srcDestMap[srcIndex] = destIndex;
            // Clear means the lower end of this wire, min(src, dest), is at least width plus
            // spacing above the upper end of the previous wire.
            boolean enough = checkSpacing(prevSrcIndex, prevDestIndex, srcIndex, destIndex);
            if (enough) {
                // This wire starts a new run, so the run that ended at prevSrcIndex is closed and
                // fromIndex moves here.
                updateJog(srcIndex, destIndex);
                updateJogs(prevSrcIndex, fromIndex);
                fromIndex = srcIndex;
            }else {
                // Too close: the wire joins the current run one jog further out in the same
                // direction, and a jog of 0 continues as -1.
                jogs[srcIndex] = nextJog(jogs[prevSrcIndex]);
                // The final run is otherwise never closed, because closing happens only when a
                // later wire clears.
                if (srcIndex == lastIndex) {
                    updateJogs(srcIndex, fromIndex);
                }
            }
            prevSrcIndex = srcIndex;
            prevDestIndex = destIndex;
        }
        
        // get infos.
        for (int i = 0; i < jogs.length; i++) {
            // The jog is stored as the RouteModel's separation value.
            RouteModel ri = new RouteModel(i, srcDestMap[i], jogs[i]);
            output.add(ri);
        }
        return new RouteModelList(separation, output);
    }

    /**
     * BigDecimal.compareTo yields -1 when the source lies below its destination, 0 when equal and
     * 1 when above; for the last source the jog is also folded into separation.
     */
    private void updateJog(int srcIndex, int destIndex) {
        BigDecimal srcPos = src.get(srcIndex);
        BigDecimal destPos = dest.get(destIndex);
        jogs[srcIndex] = srcPos.compareTo(destPos);

        if (srcIndex == lastIndex) {
            updateSeperation(srcIndex);
        }
        
    }
    
    private int nextJog(int jog) {
        return jog > 0 ? jog + 1 : jog - 1;
    }
    
    /**
     * Closes the run fromIndex..srcIndex. A run ending in a negative jog gets run length plus one
     * added to every jog, so -1,-2,-3 over three wires become 3,2,1 and the first wire's value
     * feeds separation. Otherwise the last wire's jog, the largest of the run, is the candidate.
     */
    private void updateJogs(int srcIndex, int fromIndex) {
        if (jogs[srcIndex] < 0) {
            int size = srcIndex - fromIndex + 1;
            for (int i = 0; i < size; i++) {
                jogs[fromIndex + i] += size + 1;
            }
            if (separation < jogs[fromIndex]) {
                separation = jogs[fromIndex];
            }
            return;
        }
        if (separation < jogs[srcIndex]) {
            separation = jogs[srcIndex];
        }
    }
    
    /**
     * Used when the last source starts its own run or is the only source: a negative jog becomes
     * track 1 before it is folded into separation.
     */
    private void updateSeperation(int srcIndex) {
        if (jogs[srcIndex] < 0) {
            jogs[srcIndex] = 1;
        }
        if (separation < jogs[srcIndex]) {
            separation = jogs[srcIndex];
        }
    }

    private boolean checkSpacing(int prevSrcIndex, int prevDestIndex, int srcIndex, int destIndex) {
        //max src up pos.
        BigDecimal prevSrcPos = src.get(prevSrcIndex);
        BigDecimal prevDestPos = dest.get(prevDestIndex);
        BigDecimal prevMaxPos = prevSrcPos.max(prevDestPos);
        
        BigDecimal srcPos = src.get(srcIndex);
        BigDecimal destPos = dest.get(destIndex);
        
        BigDecimal minPos = srcPos.min(destPos);
        //based on the distance, two point should keeep spcing distance.
        BigDecimal d1 = spacing.add(width);
        // Example: width 1, spacing 1, a previous wire spanning 3..5 and this one 7..9 give
        // 7-5-2=0, which still counts as clear.
        BigDecimal d2 = minPos.subtract(prevMaxPos);
        BigDecimal delta = d2.subtract(d1);
        if (delta.compareTo(BigDecimal.ZERO) >= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Equal neighbours pass; only a value smaller than the one before it throws, naming both
     * indices.
     */
    private void ensureOrder() {
        int i = src.size() - 1;
        for (; i > 0; i --) {
            if (src.get(i).compareTo(src.get(i - 1)) < 0) {
                String msg = String.format("Src is not increase order at src[%d]=%s and src[%d]=%s", i, src.get(i).toString(), i-1, src.get(i-1).toString());
                throw new IllegalArgumentException(msg);
            }
        }
        i = dest.size() - 1;
        for (; i > 0; i --) {
            if (dest.get(i).compareTo(dest.get(i-1)) < 0) {
                String msg = String.format("Dest is not increase order at dest[%d]=%s and dest[%d]=%s", i, dest.get(i).toString(), i-1, dest.get(i-1).toString());
                throw new IllegalArgumentException(msg);
            }
        }
    }
	
	
}
