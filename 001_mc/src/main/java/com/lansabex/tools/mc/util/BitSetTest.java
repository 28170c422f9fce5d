/*
 * Scratch JUnit tests that print results of BitSet, Random, File-to-URL, modulo, BigDecimal and
 * regex calls. Nothing is asserted, so each test fails only when an exception escapes.
 */
package com.lansabex.tools.mc.util;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.BitSet;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BitSetTest {
    @Test
    public void testLength() {
        double a = 1 / 0;
        BitSet bs = new BitSet(1);
        // Setting bit 100 grows a set created for one bit; length() is the highest set bit plus
        // one, 101, while size() reports the allocated bits.
        bs.set(100);
        System.out.println(bs.length());
        System.out.println(bs.size());
        System.out.println(Integer.toBinaryString(7));
    }

    @Test
    public void testLength2() {
        Random r = new Random();
        int count = 0;
        for (int i = 0; i < 100; i++) {
            // Counts how often one value out of 100 is drawn in 100 unseeded draws, so the printed
            // count varies from run to run.
            int res = r.nextInt(100);
            if (res == 49) {
                count++;
            }
        }
        System.out.println(count);
    }

    @Test
    public void testURL() throws MalformedURLException {
        File file = new File("/tmp/test test/abc '`");
        // toURI percent-encodes characters not allowed in a URI path, so the space prints as %20.
        URL url = file.toURI().toURL();
        System.out.println(url);
    }

    @Test
    public void testEven() throws MalformedURLException {
        System.out.println(0 % 2);
    }

    @Test
    public void testBigDecimal() {
        BigDecimal a = new BigDecimal("0.0008813140871175").add(new BigDecimal("12").multiply(new BigDecimal("1.30188730848854")).multiply(new BigDecimal("0.00001"))).multiply(new BigDecimal("0.945")).multiply(new BigDecimal("0.0000000012")).multiply(new BigDecimal("1000000000000000")).multiply(new BigDecimal("1")).divide(new BigDecimal("2")).multiply(new BigDecimal("1.1"));
        System.out.println(a);
        Pattern p = Pattern.compile("\\D+");
        Matcher m = p.matcher("123");
        // matches() needs the whole input to fit the pattern, and \D+ accepts only non-digits, so
        // "123" gives false.
        boolean b = m.matches();
        System.out.println(b);
    }
}
