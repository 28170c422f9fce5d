/*
 * Decodes GDSII record fields given as chars, each holding one byte value, most significant first.
 * It produces two- and four-byte signed integers, a 16-bit bit array, and eight-byte reals made of
 * a sign bit, an excess-64 base-16 exponent and a 56-bit fraction. Decoded reals are memoized by
 * their eight bytes.
 */
package com.lansabex.tools.mc.gds;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts specific data to actual type data
 *
 */
public class SpecificDataConverter {
    private SpecificDataConverter() {}

    public static short makeInt2(char[] ch) {
        return (short) ((ch[0] << 8) + (ch[1] << 0));
    }

    public static char makeBitArray(char[] ch) {
        char bits = (char) ((ch[0] << 8) + (ch[1] << 0));
        return bits;
    }

    /**
     * A first byte of 128 or more gives a negative result through int overflow, as a signed
     * four-byte value requires.
     */
    public static int makeInt4(char[] ch) {
        return (ch[0] << 24) + (ch[1] << 16) + (ch[2] << 8) + (ch[3] << 0);
    }

    public static double makeReal8(char[] ch) {
        return Real8Cache.get(ch);
    }

    private static class Real8Cache {
        private static final Map<Long, Double> cache = new HashMap<>();

        private static double get(char[] v) {
            Long key = makeLong(v);
            Double value = cache.get(key);
            if (value != null) {
                return value;
            }
            value = valueOf(v);
            cache.put(key, value);
            return value;
        }

        private static long makeLong(char[] v) {
            return (((long) v[0]) << 56)       + (((long)(v[1] & 255)) << 48)
                 + (((long)(v[2] & 255)) << 40) + (((long)(v[3] & 255)) << 32)
                 + (((long)(v[4] & 255)) << 24) + (((v[5] & 255)) << 16)
                 + (((v[6] & 255)) << 8) + (((v[7] & 255)) << 0);
        }

        /**
         * value = fraction / 2^56 × 16^(exponent - 64), where shifting by exponent << 2 gives the
         * power of 16. Example: bytes 0x41, 0x10, then zeros give exponent 1 and fraction 2^52 /
         * 2^56 = 1/16, so the result is 1/16 × 16 = 1.0.
         */
        private static double valueOf(char[] v) {
            int sign = v[0] & 128;
            int exponent = (v[0] & 127) - 64;
            long mantissa = 0;
            for (int i = 1; i < 8; i++) {
                 mantissa <<= 8;
                 mantissa |= (v[i] & 255);
            }
            double value = mantissa / 72057594037927936.0;     // 2^56 = 72057594037927936
            if (sign > 0) {
                value = -value;
            }
            if (exponent < 0) {
                 return value / (1L << ( -exponent << 2));
            }
            else {
                 return value * (1L << ( exponent << 2));
            }
        }
    }
}
