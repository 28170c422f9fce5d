package com.lansabex.tools.mc.util;

import com.lansabex.tools.mc.geom.Rectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Cuts the free area of a rectangle, what the given rectangles leave of it,
 * into rectangles: vertical strips, or horizontal strips when reversed.
 */
public class RectanglePartition {
    private final boolean reverse;

    public RectanglePartition(boolean reverse) {
        this.reverse = reverse;
    }

    public List<Rectangle> exec(Rectangle top, List<Rectangle> rects) {
        if (reverse) {
            List<Rectangle> reversed = new ArrayList<Rectangle>();
            for (Rectangle r : rects) {
                reversed.add(r.reverseXy());
            }
            List<Rectangle> result = new ArrayList<Rectangle>();
            for (Rectangle r : partition(top.reverseXy(), reversed)) {
                result.add(r.reverseXy());
            }
            return result;
        }
        return partition(top, rects);
    }

    /**
     * Cuts the area at every vertical edge of the rectangles; in each slab the
     * free spans become rectangles, joined with the same span of the slab on
     * their left.
     */
    private static List<Rectangle> partition(Rectangle top, List<Rectangle> rects) {
        TreeSet<Integer> xs = new TreeSet<Integer>();
        xs.add(top.getLLX());
        xs.add(top.getURX());
        for (Rectangle r : rects) {
            xs.add(Math.min(Math.max(r.getLLX(), top.getLLX()), top.getURX()));
            xs.add(Math.min(Math.max(r.getURX(), top.getLLX()), top.getURX()));
        }

        List<Rectangle> result = new ArrayList<Rectangle>();
        List<Rectangle> open = new ArrayList<Rectangle>();
        Integer x0 = null;
        for (Integer x1 : xs) {
            if (x0 != null) {
                List<Rectangle> slab = new ArrayList<Rectangle>();
                int y = top.getLLY();
                for (int[] span : blockedSpans(top, rects, x0, x1)) {
                    if (span[0] > y) {
                        slab.add(extend(open, x0, x1, y, span[0]));
                    }
                    y = Math.max(y, span[1]);
                }
                if (top.getURY() > y) {
                    slab.add(extend(open, x0, x1, y, top.getURY()));
                }
                result.addAll(open);
                open = slab;
            }
            x0 = x1;
        }
        result.addAll(open);

        List<Rectangle> nonEmpty = new ArrayList<Rectangle>();
        for (Rectangle r : result) {
            if (!r.isZeroArea()) {
                nonEmpty.add(r);
            }
        }
        return nonEmpty;
    }

    private static Rectangle extend(List<Rectangle> open, int x0, int x1, int y0, int y1) {
        for (Rectangle r : open) {
            if (r.getURX() == x0 && r.getLLY() == y0 && r.getURY() == y1) {
                open.remove(r);
                return new Rectangle(r.getLLX(), y0, x1, y1);
            }
        }
        return new Rectangle(x0, y0, x1, y1);
    }

    /**
     * The y spans of the rectangles that cover the slab [x0, x1], sorted by bottom.
     */
    private static List<int[]> blockedSpans(Rectangle top, List<Rectangle> rects, int x0, int x1) {
        List<int[]> spans = new ArrayList<int[]>();
        for (Rectangle r : rects) {
            if (r.getLLX() <= x0 && r.getURX() >= x1 && r.getLLY() < top.getURY() && r.getURY() > top.getLLY()) {
                int[] span = { r.getLLY(), r.getURY() };
                int i = 0;
                while (i < spans.size() && spans.get(i)[0] <= span[0]) {
                    i++;
                }
                spans.add(i, span);
            }
        }
        return spans;
    }
}
