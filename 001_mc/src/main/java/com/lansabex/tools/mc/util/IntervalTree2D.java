package com.lansabex.tools.mc.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Two-level tree of closed rectangles [xlow, xhigh] x [ylow, yhigh]. The outer tree is a red-black
 * tree keyed by xlow, and each node is augmented with max, the largest xhigh in its subtree. Each
 * outer node owns an inner tree (yflag true) holding the rectangles that share its xlow. The inner
 * tree is keyed by ylow, with the x and y roles swapped. Example: inserting [1,4]x[10,20] as A and
 * then [1,6]x[30,40] as B gives one outer node with xlow 1, its xhigh widened to 6. Its inner tree
 * has nodes keyed 10 and 30. Searching x [5,5], y [35,35] matches the outer node, skips inner node
 * 10 and returns B.
 */
public class IntervalTree2D<K, V> {

    /**
     * The comparator used to maintain order in this tree, or null if it uses the natural ordering of its keys.
     * @see Comparator
     * @serial
     */
    private final Comparator<? super K> comparator;

    private transient Entry2D<K, V>     root    = null;

    /**
     * The number of entries in the tree
     */
    private transient int               size    = 0;

    // Red-black mechanics

    private static final boolean        RED     = false;
    private static final boolean        BLACK   = true;

    /**
     * False for trees built by the public constructors, whose nodes hold inner trees; true only
     * for inner trees, whose nodes hold the values.
     */
    private boolean                     yflag;

    /**
     * Constructs a new, empty tree, using the natural ordering of its keys. All keys inserted into the tree must
     * implement the <tt>Comparable</tt> interface. Furthermore, all such keys must be <i>mutually comparable</i>: <tt>k1.compareTo(k2)</tt>
     * must not throw a <tt>ClassCastException</tt> for any keys <tt>k1</tt> and <tt>k2</tt> in the tree. If the user
     * attempts to insert a key that violates this constraint, the <tt>insert</tt> call will throw a <tt>ClassCastException</tt>.
     * @see Comparable
     */
    public IntervalTree2D() {
        comparator = null;
    }

    /**
     * Constructs a new, empty tree, ordered according to the given comparator. All keys inserted into the tree must
     * be <i>mutually comparable</i> by the given comparator: <tt>comparator.compare(k1,
     * k2)</tt> must not throw a <tt>ClassCastException</tt> for any keys <tt>k1</tt> and <tt>k2</tt> in the tree. If
     * the user attempts to insert a key that violates this constraint, the <tt>insert</tt> call will throw a
     * <tt>ClassCastException</tt>.
     * @param comparator
     *            the comparator that will be used to order this tree. If <tt>null</tt>, the {@link Comparable natural
     *            ordering} of the keys will be used.
     */
    public IntervalTree2D(Comparator<? super K> comparator) {
        this.comparator = comparator;
    }

    /**
     * Used only by Entry2D to build inner trees, which share the outer tree's comparator.
     */
    private IntervalTree2D(Comparator<? super K> comparator, boolean yflag) {
        this.comparator = comparator;
        this.yflag = yflag;
    }

    /**
     * Returns the number of key-value mappings in this tree.
     * @return the number of key-value mappings in this tree.
     */
    public int size() {
        return size;
    }

    /**
     * Returns the comparator used to order the keys in this tree, or <tt>null</tt> if this tree uses the {@link Comparable
     * natural ordering} of its keys.
     * @return the comparator used to order the keys in this tree, or <tt>null</tt> if this tree uses the {@link Comparable
     * natural ordering} of its keys.
     */
    public Comparator<? super K> comparator() {
        return comparator;
    }

    /**
     * Associates the specified value with the specified key in this tree. If the tree previously contained a mapping for
     * this key, the old value is replaced.
     * @param xlow
     *            x lower bound of key with which the specified value is to be associated
     * @param xhigh
     *            x upper bound of key with which the specified value is to be associated
     * @param ylow
     *            y lower bound of key with which the specified value is to be associated
     * @param yhigh
     *            y upper bound of key with which the specified value is to be associated
     * @param value
     *            value to be associated with the specified key
     * @return previous value associated with specified key, or <tt>null</tt> if there was no mapping for key. A
     *         <tt>null</tt> return can also indicate that the tree previously associated <tt>null</tt> with the
     *         specified key.
     * @throws ClassCastException
     *             key cannot be compared with the keys currently in the tree.
     * @throws NullPointerException
     *             a bound is <tt>null</tt>
     * @throws IllegalArgumentException
     *             xlow > xhigh or ylow > yhigh
     */
    public V insert(K xlow, K xhigh, K ylow, K yhigh, V value) {
        // Bounds must be non-null and low <= high; equal bounds make a point interval. The y check
        // runs only when a y bound is given, and one null with the other set still throws
        // NullPointerException.
        ensureOrder(xlow, xhigh);
        if (ylow != null || yhigh != null) {
            ensureOrder(ylow, yhigh);
        }

        Entry2D<K, V> t = root;
        if (t == null) {
            root = new Entry2D<K, V>(xlow, xhigh, ylow, yhigh, value,
                null, comparator, yflag);
            size = 1;
            return null;
        }
        int cmp;
        Entry2D<K, V> parent;
        if (comparator != null) {
            do {
                parent = t;
                // max is raised on every node along the descent before the new node is attached.
                // Each ancestor therefore already covers xhigh when rotations recompute max from
                // children.
                if (comparator.compare(t.max, xhigh) < 0) {
                    t.max = xhigh;
                }
                // A tie on xlow never adds a node here. The rectangle is merged into the existing
                // node's inner tree or, in an inner tree, overwrites the node.
                cmp = comparator.compare(xlow, t.xlow);
                if (cmp < 0) {
                    t = t.left;
                } else if (cmp > 0) {
                    t = t.right;
                } else {
                    // same xlow as t: widen its xhigh and replace the value
                    if (comparator.compare(t.xhigh, xhigh) < 0) {
                        // The node's xhigh only ever widens, so it spans every rectangle stored
                        // under it.
                        t.xhigh = xhigh;
                    }
                    return replaceValue(t, xlow, xhigh, ylow, yhigh, value);
                }
            } while (t != null);
        } else {
            do {
                parent = t;
                if (compare(t.max, xhigh) < 0) {
                    t.max = xhigh;
                }
                cmp = compare(xlow, t.xlow);
                if (cmp < 0) {
                    t = t.left;
                } else if (cmp > 0) {
                    t = t.right;
                } else {
                    if (compare(t.xhigh, xhigh) < 0) {
                        t.xhigh = xhigh;
                    }
                    return replaceValue(t, xlow, xhigh, ylow, yhigh, value);
                }
            } while (t != null);
        }
        // New nodes start BLACK in the constructor and are turned RED in fixAfterInsertion.
        Entry2D<K, V> e = new Entry2D<K, V>(xlow, xhigh, ylow, yhigh, value,
            parent, comparator, yflag);
        // cmp holds the comparison against the last node visited, which is the new node's parent.
        if (cmp < 0) {
            parent.left = e;
        } else {
            parent.right = e;
        }
        fixAfterInsertion(e);
        size++;
        return null;
    }

    private V replaceValue(Entry2D<K, V> e, K xlow, K xhigh, K ylow,
        K yhigh, V value) {

        // In an inner tree, ylow/yhigh hold the outer x bounds. ylow is the outer xlow, shared by
        // every entry of this inner tree, so only yhigh can differ. Entries with the same xlow and
        // ylow therefore merge: the y upper bound keeps the larger value (widened by the caller)
        // and the x upper bound takes the newest.
        if (yflag) {
            V oldValue = e.value;
            e.value = value;
            e.yhigh = yhigh;
            return oldValue;
        }

        // Roles are swapped for the inner tree: the y bounds become its keys and the x bounds are
        // carried as its ylow/yhigh.
        V oldValue = e.interval.insert(ylow, yhigh, xlow, xhigh, value);
        // The outer size counts inner mappings, so a null return from the inner insert is counted
        // as a new rectangle.
        if (oldValue == null) {
            size++;
        }

        return oldValue;
    }

    /**
     * Search a single interval in the intervals whether or not they are overlap with xlow, xhigh and ylow, yhigh.
     * @param xlow
     * @param xhigh
     * @param ylow
     * @param yhigh
     * @return the value of the first overlapping interval found, or null
     */
    public V quicksearch(K xlow, K xhigh, K ylow, K yhigh) {
        // Returns the first match in the order node, left subtree, right subtree, not the match
        // with the smallest key. search collects every match.
        ensureOrder(xlow, xhigh);
        if (ylow != null || yhigh != null) {
            ensureOrder(ylow, yhigh);
        }

        if (comparator == null) {
            return quicksearch0(root, xlow, xhigh, ylow, yhigh);
        } else {
            return quicksearch1(root, xlow, xhigh, ylow, yhigh);
        }
    }

    private V quicksearch0(Entry2D<K, V> e, K xlow, K xhigh, K ylow,
        K yhigh) {

        if (e == null) {
            return null;
        }

        // Intervals are closed: touching endpoints overlap, so [1,3] and [3,5] match.
        if ((compare(xlow, e.xhigh) <= 0 && compare(e.xlow, xhigh) <= 0)) {
            if (yflag) {
                if (compare(ylow, e.yhigh) <= 0
                    && compare(e.ylow, yhigh) <= 0) {
                    return e.value;
                }
            } else {
                // The query is passed with x and y swapped to fit the inner tree's layout; its
                // nodes then test the real x bounds against their ylow/yhigh.
                V v = e.interval.quicksearch0(e.interval.root, ylow, yhigh,
                    xlow, xhigh);
                if (v != null) {
                    return v;
                }
            }
        }

        // The left subtree can hold an overlap only if some interval there ends at or after xlow,
        // which left.max tells.
        if (e.left != null && compare(xlow, e.left.max) <= 0) {
            V v = quicksearch0(e.left, xlow, xhigh, ylow, yhigh);
            if (v != null) {
                return v;
            }

        }
        // Every key on the right is at least e.xlow, so if the query ends before e.xlow nothing
        // there can overlap.
        if (e.right != null && (compare(xhigh, e.xlow) >= 0)
            && (compare(xlow, e.right.max) <= 0)) {
            V v = quicksearch0(e.right, xlow, xhigh, ylow, yhigh);
            if (v != null) {
                return v;
            }
        }

        return null;
    }

    private V quicksearch1(Entry2D<K, V> e, K xlow, K xhigh, K ylow,
        K yhigh) {
        if (e == null) {
            return null;
        }

        // Same walk as quicksearch0, ordered by the comparator.
        if ((comparator.compare(xlow, e.xhigh) <= 0 && comparator.compare(
            e.xlow, xhigh) <= 0)) {
            if (yflag) {
                if (comparator.compare(ylow, e.yhigh) <= 0
                    && comparator.compare(e.ylow, yhigh) <= 0) {
                    return e.value;
                }
            } else {
                V v = e.interval.quicksearch1(e.interval.root, ylow, yhigh,
                    xlow, xhigh);
                if (v != null) {
                    return v;
                }
            }
        }

        if (e.left != null && comparator.compare(xlow, e.left.max) <= 0) {
            V v = quicksearch1(e.left, xlow, xhigh, ylow, yhigh);
            if (v != null) {
                return v;
            }
        }
        if (e.right != null && (comparator.compare(xhigh, e.xlow) >= 0)
            && (comparator.compare(xlow, e.right.max) <= 0)) {
            V v = quicksearch1(e.right, xlow, xhigh, ylow, yhigh);
            if (v != null) {
                return v;
            }
        }

        return null;
    }

    public List<V> search(K xlow, K xhigh, K ylow, K yhigh) {
        ensureOrder(xlow, xhigh);
        if (ylow != null || yhigh != null) {
            ensureOrder(ylow, yhigh);
        }

        // Results come out in visiting order (node, left, right), not sorted by key.
        List<V> result = new ArrayList<V>();
        if (comparator == null) {
            search0(root, xlow, xhigh, ylow, yhigh, result);
        } else {
            search1(root, xlow, xhigh, ylow, yhigh, result);
        }

        return result;
    }

    private void search0(Entry2D<K, V> e, K xlow, K xhigh, K ylow,
        K yhigh, List<V> result) {

        if (e == null) {
            return;
        }

        if ((compare(xlow, e.xhigh) <= 0 && compare(e.xlow, xhigh) <= 0)) {
            if (yflag) {
                if (compare(ylow, e.yhigh) <= 0
                    && compare(e.ylow, yhigh) <= 0) {
                    result.add(e.value);
                }
            } else {
                e.interval.search0(e.interval.root, ylow, yhigh, xlow, xhigh,
                    result);
            }
        }

        if (e.left != null && compare(xlow, e.left.max) <= 0) {
            search0(e.left, xlow, xhigh, ylow, yhigh, result);
        }
        if (e.right != null && (compare(xhigh, e.xlow) >= 0)
            && (compare(xlow, e.right.max) <= 0)) {
            search0(e.right, xlow, xhigh, ylow, yhigh, result);
        }
    }

    private void search1(Entry2D<K, V> e, K xlow, K xhigh, K ylow,
        K yhigh, List<V> result) {
        if (e == null) {
            return;
        }

        if ((comparator.compare(xlow, e.xhigh) <= 0 && comparator.compare(
            e.xlow, xhigh) <= 0)) {
            if (yflag) {
                if (comparator.compare(ylow, e.yhigh) <= 0
                    && comparator.compare(e.ylow, yhigh) <= 0) {
                    result.add(e.value);
                }
            } else {
                e.interval.search1(e.interval.root, ylow, yhigh, xlow, xhigh,
                    result);
            }
        }

        if (e.left != null && comparator.compare(xlow, e.left.max) <= 0) {
            search1(e.left, xlow, xhigh, ylow, yhigh, result);
        }
        if (e.right != null && (comparator.compare(xhigh, e.xlow) >= 0)
            && (comparator.compare(xlow, e.right.max) <= 0)) {
            search1(e.right, xlow, xhigh, ylow, yhigh, result);
        }
    }

    private int compare(K k1, K k2) {
        // Unchecked cast: a key that is not Comparable fails here with ClassCastException.
        Comparable<K> k = (Comparable<K>) k1;
        return k.compareTo(k2);
    }

    private void ensureOrder(K low, K high) {
        if (low == null || high == null) {
            throw new NullPointerException();
        }

        if ((comparator == null && compare(low, high) <= 0)
            || (comparator != null && comparator.compare(low, high) <= 0)) {
            return;
        }

        throw new IllegalArgumentException("High is less than low ["
            + low + ", " + high + "]");
    }

    final static boolean valEquals(Object o1, Object o2) {
        return (o1 == null ? o2 == null : o1.equals(o2));
    }

    // Red-black mechanics
    private static <K, V> boolean colorOf(Entry2D<K, V> p) {
        // Null leaves count as BLACK.
        return (p == null ? BLACK : p.color);
    }

    private static <K, V> Entry2D<K, V> parentOf(Entry2D<K, V> p) {
        return (p == null ? null : p.parent);
    }

    private static <K, V> void setColor(Entry2D<K, V> p,
        boolean c) {
        if (p != null) {
            p.color = c;
        }
    }

    private static <K, V> Entry2D<K, V> leftOf(Entry2D<K, V> p) {
        return (p == null) ? null : p.left;
    }

    private static <K, V> Entry2D<K, V> rightOf(
        Entry2D<K, V> p) {
        return (p == null) ? null : p.right;
    }

    private void rotateLeft(Entry2D<K, V> p) {
        if (p != null) {
            Entry2D<K, V> r = p.right;
            p.right = r.left;
            if (r.left != null) {
                r.left.parent = p;
            }
            r.parent = p.parent;
            if (p.parent == null) {
                root = r;
            } else if (p.parent.left == p) {
                p.parent.left = r;
            } else {
                p.parent.right = r;
            }
            r.left = p;
            p.parent = r;

            // Fix the max values after a rotation
            fixMaxAfterRotation(p);
            // r is recomputed after p, which is now its child, so r's max sees p's updated value.
            fixMaxAfterRotation(r);
        }
    }

    private void rotateRight(Entry2D<K, V> p) {
        if (p != null) {
            Entry2D<K, V> l = p.left;
            p.left = l.right;
            if (l.right != null) {
                l.right.parent = p;
            }
            l.parent = p.parent;
            if (p.parent == null) {
                root = l;
            } else if (p.parent.right == p) {
                p.parent.right = l;
            } else {
                p.parent.left = l;
            }
            l.right = p;
            p.parent = l;

            // Fix the max values after a rotation
            fixMaxAfterRotation(p);
            // l is recomputed after p, which is now its child, so l's max sees p's updated value.
            fixMaxAfterRotation(l);
        }
    }

    /**
     * Red-black fix-up; max stays correct because every rotation recomputes it for the two nodes
     * it moves.
     */
    private void fixAfterInsertion(Entry2D<K, V> x) {
        x.color = RED;

        // x.parent is non-null inside the loop because x is not the root.
        while (x != null && x != root && x.parent.color == RED) {
            if (parentOf(x) == leftOf(parentOf(parentOf(x)))) {
                Entry2D<K, V> y = rightOf(parentOf(parentOf(x)));
                if (colorOf(y) == RED) {
                    setColor(parentOf(x), BLACK);
                    setColor(y, BLACK);
                    setColor(parentOf(parentOf(x)), RED);
                    x = parentOf(parentOf(x));
                } else {
                    if (x == rightOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateLeft(x);
                    }
                    setColor(parentOf(x), BLACK);
                    setColor(parentOf(parentOf(x)), RED);
                    rotateRight(parentOf(parentOf(x)));
                }
            } else {
                Entry2D<K, V> y = leftOf(parentOf(parentOf(x)));
                if (colorOf(y) == RED) {
                    setColor(parentOf(x), BLACK);
                    setColor(y, BLACK);
                    setColor(parentOf(parentOf(x)), RED);
                    x = parentOf(parentOf(x));
                } else {
                    if (x == leftOf(parentOf(x))) {
                        x = parentOf(x);
                        rotateRight(x);
                    }
                    setColor(parentOf(x), BLACK);
                    setColor(parentOf(parentOf(x)), RED);
                    rotateLeft(parentOf(parentOf(x)));
                }
            }
        }
        // Rotations can replace root, so the color is set on the current root.
        root.color = BLACK;
    }

    private void fixMaxAfterRotation(Entry2D<K, V> e) {
        // Recomputed from xhigh and the children only, so the children's max must already be
        // correct.
        e.max = e.xhigh;
        if (e.left != null) {
            e.max = max(e.max, e.left.max);
        }
        if (e.right != null) {
            e.max = max(e.max, e.right.max);
        }
    }

    private void fixMaxAfterInsertion(Entry2D<K, V> e) {
        while (e != root) {
            e.max = e.xhigh;
            if (e.left != null) {
                e.max = max(e.max, e.left.max);
            }
            if (e.right != null) {
                e.max = max(e.max, e.right.max);
            }
            e = e.parent;
        }
    }

    private K max(K k1, K k2) {
        if (comparator == null) {
            // On a tie, k2 is returned.
            return ((Comparable<K>) k1).compareTo(k2) > 0 ? k1 : k2;
        } else {
            return comparator.compare(k1, k2) > 0 ? k1 : k2;
        }
    }

    public List<Entry2D<K, V>> entries() {
        List<Entry2D<K, V>> entries = new ArrayList<Entry2D<K, V>>();
        // In-order walk: outer entries come out sorted by xlow ascending; inner trees are not
        // expanded.
        for (Entry2D<K, V> t = getFirstEntry(); t != null; t = successor(t)) {
            entries.add(t);
        }
        return entries;
    }

    public List<V> values() {
        // TODO need to implement
        return null;
    }

    final Entry2D<K, V> getFirstEntry() {
        Entry2D<K, V> p = root;
        if (p != null) {
            while (p.left != null) {
                p = p.left;
            }
        }
        return p;
    }

    final Entry2D<K, V> getLastEntry() {
        Entry2D<K, V> p = root;
        if (p != null) {
            while (p.right != null) {
                p = p.right;
            }
        }
        return p;
    }

    /**
     * Returns the successor of the specified Entry, or null if no such.
     */
    static <K, V> Entry2D<K, V> successor(
        Entry2D<K, V> t) {
        if (t == null) {
            return null;
        } else if (t.right != null) {
            Entry2D<K, V> p = t.right;
            while (p.left != null) {
                p = p.left;
            }
            return p;
        } else {
            Entry2D<K, V> p = t.parent;
            Entry2D<K, V> ch = t;
            while (p != null && ch == p.right) {
                ch = p;
                p = p.parent;
            }
            return p;
        }
    }

    /**
     * Returns the predecessor of the specified Entry, or null if no such.
     */
    static <K, V> Entry2D<K, V> predecessor(
        Entry2D<K, V> t) {
        if (t == null) {
            return null;
        } else if (t.left != null) {
            Entry2D<K, V> p = t.left;
            while (p.right != null) {
                p = p.right;
            }
            return p;
        } else {
            Entry2D<K, V> p = t.parent;
            Entry2D<K, V> ch = t;
            while (p != null && ch == p.left) {
                ch = p;
                p = p.parent;
            }
            return p;
        }
    }

    static class Entry2D<K, V> {
        /**
         * In an inner-tree node, xlow/xhigh hold the y bounds and ylow/yhigh hold the outer x
         * bounds.
         */
        K                            xlow            = null;
        K                            xhigh           = null;
        K                            ylow            = null;
        K                            yhigh           = null;
        /**
         * Largest xhigh in this node's subtree; search uses it to prune.
         */
        K                            max             = null;
        /**
         * Set only in inner-tree nodes; outer nodes keep their values inside interval.
         */
        V                            value;
        Entry2D<K, V>                left            = null;
        Entry2D<K, V>                right           = null;
        Entry2D<K, V>                parent;
        /**
         * Null in inner-tree nodes.
         */
        IntervalTree2D<K, V>         interval;
        /**
         * true is BLACK.
         */
        boolean                      color           = true;

        /**
         * Make a new cell with given key, value, and parent, and with <tt>null</tt> child links, and BLACK color.
         */
        Entry2D(K xlow, K xhigh, K ylow, K yhigh, V value,
            Entry2D<K, V> parent, Comparator<? super K> comparator,
            boolean yflag) {
            this.xlow = xlow;
            this.xhigh = xhigh;
            this.ylow = ylow;
            this.yhigh = yhigh;
            this.max = xhigh;
            this.parent = parent;

            // An outer node seeds its inner tree with the first rectangle, swapping x and y the
            // same way replaceValue does.
            if (yflag) {
                this.value = value;
            } else {
                // intended to create an new interval object so, with flag = true
                interval = new IntervalTree2D<K, V>(comparator, true);
                interval.insert(ylow, yhigh, xlow, xhigh, value);
            }
        }

        @Override
        public String toString() {
            return "[" + xlow + ", " + xhigh + ", " + max + "]";
        }
    }
}
