package com.lansabex.tools.mc.netlist;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.util.BusBitCharacters;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface Net {

    /**
     * Integer.MIN_VALUE marks "no vector index" and sorts before every real index of the same base
     * name.
     */
    public static final int NO_INDEX = Integer.MIN_VALUE;

    public enum Type { POWER, GROUND, GLOBAL, TIE, XDEC, SIGNAL, ADDRESS }

    Pin addPin(Point point);

    void removePin(Pin pin);

    List<Pin> getPins();

    void addAllPin(List<Point> points);

    void removeAllPin();

    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);

    boolean hasIndex();

    /**
     * Returns the {@link Symbol} associated with the {@code Net}
     * @return the {@code Symbol} associated with the {@code Net}
     */
    Symbol getSymbol();

    /**
     * Return the name of the net which does not include the vector index.
     * @return the name of the net without the vector index
     */
    String baseName();

    /**
     * Return the full name of the net including the vector index (if any).
     * @return the full name of the net including the vector index (if any)
     */
    String fullName();

    /**
     * Return the vector index of this net or {@link Integer#MIN_VALUE} if no index.
     * @return the vector index
     */
    int index();

    /**
     * Returns the first {@link Point} of the {@code Net}
     * @return the first {@code Point} of the {@code Net}; null reference if the
     * net is not linked to any place.
     */
    Point firstLocation();

    /**
     * Return the string representation of the {@link Net}
     *
     * @return the {@link String} representing the {@link Net}
     */
    @Override
    String toString();

    /**
     * Returns the {@link Bus} on which the {@code Net} is attached, or
     * {@code null} reference if not attached to a {@code Bus}
     * @return the {@code Bus} on which the {@code Net} is attached, or {@code null}
     * reference if not attached to a {@code Bus}
     */
    Bus parentBus();

    /**
     * Returns the type of the {@code Net}
     * @return the type of the {@code Net}
     */
    Type type();

    /**
     * Returns the slot of the {@code Net}
     * @return the slot of the {@code Net}
     */
    int slot();

    /**
     * Change the type of the {@code Net}
     * The new {@link Type} to be set
     * @param type The new {@code Type} to be set
     * @return the new {@code Type} of the {@code Net}
     */
    Type changeType(Net.Type type);


    public static class Entry implements Comparable<Entry> {

        private String baseName;

        private Integer index;

        public Entry(final String baseName, final Integer index) {
            this.baseName = baseName;
            this.index = index;
        }

        public Entry(final String name) {
            this(name, Net.NO_INDEX);
        }

        /**
         * Splits {@code Net} {@code fullName} supplied (Bus name expanded) and returns its representation as
         * {@code Entry}.
         *
         * @param fullName {@code Net} full name to be split into {@code Entry}
         * @param busBitCharacters {@link Character} characters to be parsed from bit
         * @return {@code Entry} containing {@code baseName} and {@code index}
         */
        public static Entry valueOf(final String fullName, final BusBitCharacters busBitCharacters) {
            StringBuffer regex = new StringBuffer();
            if (busBitCharacters != BusBitCharacters.NONE) {
                // The greedy group takes everything up to the last bracket pair, so "A[1][2]"
                // gives base "A[1]" and index 2.
                regex.append("^(.+)");
                // The backslash makes the open and close characters literal, since brackets and
                // parentheses are regex metacharacters.
                regex.append("\\").append(busBitCharacters.getOpenCharacter());
                regex.append("(\\d+)");
                regex.append("\\").append(busBitCharacters.getCloseCharacter());
            } else {
                // Without bus characters the index is the trailing run of digits after the last
                // non-digit, so "DATA12" gives ("DATA", 12) and an all-digit name such as "123"
                // does not match and keeps NO_INDEX.
                regex.append("^(.*\\D)").append("(\\d+)");
            }
            regex.append("$");
            Pattern pattern = Pattern.compile(regex.toString());
            Matcher matcher = pattern.matcher(fullName);

            if (matcher.matches()) {
                String baseName = matcher.group(1);
                // A digit run beyond int range matches the pattern but makes parseInt throw
                // NumberFormatException.
                Integer index = Integer.parseInt(matcher.group(2));
                return new Entry(baseName, index);
            } else {
                return new Entry(fullName);
            }
        }

        public final String baseName() {
            return baseName;
        }

        public final Integer index() {
            return index;
        }

        @Override
        public int compareTo(final Entry o) {
            int c1 = baseName.compareTo(o.baseName);
            if (c1 == 0) {
                return index.compareTo(o.index);
            } else {
                return c1;
            }
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof Entry) {
                Entry entry = (Entry)obj;
                return baseName.equals(entry.baseName) && index.equals(entry.index);
            } else {
                // Objects that are not Entry fall back to identity comparison.
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            long bits = baseName.hashCode();
            // The long widening only sign-extends, so the fold below reduces to the XOR of both
            // hashes.
            bits ^= (long)(31 * index.intValue());
            return (int) bits ^ (int)(bits >> 32);
        }

        @Override
        public String toString() {
            // Unindexed entries print as "[A]", indexed ones as "[A, 3]".
            if (index == null || index == Net.NO_INDEX) {
                return new StringBuilder("[").append(baseName).append("]").toString();
            } else {
                return new StringBuilder("[").append(baseName).append(", ").append(index).append("]").toString();
            }
        }

    }

}
