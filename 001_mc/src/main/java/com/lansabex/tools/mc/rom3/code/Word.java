/*
 * Holds one fixed-width word of bits on a BitSet, with bit 0 printed first in every text form.
 * Bits are read and written as Bit values through get and set. The iterator, the copy constructor
 * and the string, hex and reverse methods are all built on these two.
 */
package com.lansabex.tools.mc.rom3.code;

import java.util.BitSet;
import java.util.Iterator;

public class Word implements Iterable<Bit> {
   
        private BitSet data;
        /**
         * Logical width of the word. It is needed because a BitSet does not record how many
         * trailing zero bits a word has, so every loop takes its bound from this value.
         */
        private int bit;

        /**
         * Walks indexes 0 to bit - 1 in order, reading each through the enclosing word's get.
         */
        public class BitIterator implements Iterator<Bit> {
                int cursor = 0;

                @Override
                public boolean hasNext() {
                        if (cursor < bit)
                                return true;
                        return false;
                }

                @Override
                public Bit next() {
                        Bit next = get(cursor);
                        cursor++;
                        return next;
                }

                @Override
                public void remove() {
                        throw new UnsupportedOperationException();
                }
        }

        public Word(int bit) {
                this.bit = bit;
                this.data = new BitSet(bit);
        }

        /**
         * For ONE, bits 0..bit-1 are all set; for ZERO the fresh BitSet is already clear.
         */
        public Word(int bit, Bit initalValue) {
                this(bit);
                if (initalValue == Bit.ONE)
                        this.data.set(0, bit, true);
        }

        /**
         * Copies bit by bit, so the new word shares no BitSet with w.
         */
        public Word(Word w) {
                this(w.bit);
                for(int i = 0; i < bit; ++i) {
                        this.set(i, w.get(i));
                }
        }

        public String toString() {
                return toString(0, this.bit);
        }

        public String toString(int fromBit, int toBit) {
                StringBuffer buf = new StringBuffer();
                for(int i = fromBit; i < toBit; ++i) {
                        buf.append(this.get(i));
                }
                return buf.toString();
        }

        public Bit get(int i) {
                return Bit.valueOf(data.get(i));
        }

        /**
         * Returns the bits of the half-open range fromBit..toBit-1 in order; an empty or backwards
         * range throws.
         */
        public Bit[] get(int fromBit, int toBit) {
                if (toBit <= fromBit)
                        throw new IllegalArgumentException("toBit <= fromBit");
                Bit[] bits = new Bit[toBit - fromBit];
                get(8);
                
                for(int i = fromBit; i < toBit; ++i) {
                        bits[i - fromBit] = this.get(i);
                }
                return bits;
        }

        public void set(int i, Bit b) {
                this.data.set(i, b == Bit.ONE);
        }

        /**
         * With 10 bits and groups of 8, n is 1 and m is 2, so the result is the 2 leading bits, a
         * space, then bits 2-9.
         */
        public String toString(int bitGroup) {
                StringBuffer buf = new StringBuffer();
                int n = this.bit / bitGroup;
                int m = this.bit % bitGroup;
                
                // leading partial group first, full groups follow after it
                if (m > 0)
                        buf.append(toString(0, m));
                
                for(int i = 0; i < n; ++i) {
                        if (m > 0 || i > 0)
                                buf.append(" ");
                        buf.append(toString(m + i * bitGroup, m + (i + 1) * bitGroup));
                }
                return buf.toString();
        }

        /**
         * Reads the bits as nibbles starting from bit 0, with any partial nibble first. For
         * example, 10 bits give one digit for bits 0-1, then one digit each for bits 2-5 and 6-9.
         * The bits 0101 give "5", and the line ends with a newline.
         */
        public String toHexString() {
                StringBuffer buf = new StringBuffer();
                int n = this.bit / 4;
                int m = this.bit % 4;
                int b = 0;
                
                if (m > 0) {
                        String bin = toString(0, m);
                        String hex = bin2hex(bin);
                        buf.append(hex);
                        b += m;
                }
                
                for(int i = 0; i < n; ++i) {
                        String bin = toString(b, b + 4);
                        String hex = bin2hex(bin);
                        buf.append(hex);
                        b += 4;
                }
                
                buf.append("\n");
                
                return buf.toString();
        }
        
        /**
         * Parses the bit string as base 2, so "1010" becomes 10 and prints as a lowercase "a".
         */
        private static String bin2hex(String bin) {
                return Integer.toHexString(Integer.valueOf(bin, 2));
        }

        /**
         * Mirrors the bit order in place by swapping ends inward: 5 bits swap 0 with 4 and 1 with
         * 3, and bit 2 stays.
         */
        public void reverse() {
                int mid = this.bit >> 1;
                int j = this.bit - 1;
                for(int i = 0; i < mid; i++, --j) {
                        Bit b = get(i);
                        set(i, get(j));
                        set(j, b);
                }
        }
        
        /**
         * Sets every bit of this word that is set in w; w itself is unchanged.
         */
        public void or(Word w) {
        	data.or(w.data);
        }
        
        @Override
        public Iterator<Bit> iterator() {
                return new BitIterator();
        }
}
