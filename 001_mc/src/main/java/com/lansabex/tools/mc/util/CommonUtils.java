package com.lansabex.tools.mc.util;

import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.geom.Rectangle;
import com.lansabex.tools.mc.main.Constants;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Compares without subtracting, so a - b cannot overflow, e.g. cmp(Integer.MIN_VALUE, 1) is
     * still -1.
     */
    public static int cmp(int a, int b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    public static int minX(Point begin, Point end) {
        return Math.min(begin.getX(), end.getX());
    }

    public static int maxX(Point begin, Point end) {
        return Math.max(begin.getX(), end.getX());
    }

    public static int minY(Point begin, Point end) {
        return Math.min(begin.getY(), end.getY());
    }

    public static int maxY(Point begin, Point end) {
        return Math.max(begin.getY(), end.getY());
    }

    /**
     * low must lie in 0..0xFFFF: a negative low is sign-extended and overwrites the high half.
     * Example: makeInt(1, 2) = 0x10002 = 65538.
     */
    public static int makeInt(int high, int low) {
        return (high << 16) | low;
    }

    public static String currentTime() {
        return String.format("%tc", Calendar.getInstance());
    }

    /**
     * Rounds m up to a multiple of n for positive m: m=7, n=3 gives 9, m=6 gives 6. n of zero
     * throws ArithmeticException.
     */
    public static BigDecimal roundToMultiple(BigDecimal m, BigDecimal n) {
        BigDecimal q = m.divideToIntegralValue(n);
        BigDecimal r = q.multiply(n);
        return m.compareTo(r) == 0 ? m : r.add(n);
    }

    /**
     * Same rule on ints; r + n can overflow near Integer.MAX_VALUE.
     */
    public static int roundToMultiple(int m, int n) {
        int q = m / n;
        int r = q * n;
        return m == r ? m : r + n;
    }

    /**
     * Scale 0 toward positive infinity: 1.2 gives 2, -1.5 gives -1.
     */
    public static BigDecimal ceil(BigDecimal a) {
        return a.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_CEILING);
    }

    /**
     * Scale 0 toward negative infinity: -1.5 gives -2.
     */
    public static BigDecimal floor(BigDecimal a) {
        return a.divide(BigDecimal.ONE, 0, BigDecimal.ROUND_FLOOR);
    }

    public static BigDecimal toGdsReal(int a) {
        // Division with no MathContext throws ArithmeticException if the quotient does not
        // terminate.
        return BigDecimal.valueOf(a).divide(Constants.GDS_SCALE_FACTOR);
    }

    public static int toGdsInt(BigDecimal d) {
        // intValue() drops any fraction toward zero and keeps only the low 32 bits on overflow.
        return Constants.GDS_SCALE_FACTOR.multiply(d).intValue();
    }

    public static BigDecimal[] toGdsReal(int[] xy) {
        BigDecimal[] d = new BigDecimal[xy.length];
        for (int i = 0; i < xy.length; i++) {
            d[i] = toGdsReal(xy[i]);
        }
        return d;
    }

    /**
     * Get stack trace from the Throwable object
     *
     * @param t the Throwable object
     * @return the string of stack trace
     */
    public static String getStackTrace(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Get XML system id from dir and file name.
     *
     * @param dir      the dir path
     * @param filename the file name
     * @return the system id
     * @throws IOException if the file cannot be made
     */
    public static String getXMLSystemId(String dir, String filename) throws IOException {
        return getXMLSystemId(FileUtils.mkfile(dir, filename));
    }

    /**
     * Get XML system id from a file.
     *
     * @param file the file object
     * @return the system id
     * @throws IOException declared for callers
     */
    public static String getXMLSystemId(File file) throws IOException {
        // absolute path with whitespace escaped as %20
        String filepath = file.getAbsolutePath();
        // Each whitespace character, tabs included, becomes %20; nothing else is escaped, and a
        // relative path is resolved against the working directory.
        String systemIdURL = filepath.replaceAll("\\s", "%20");
        return systemIdURL;
    }

    /**
     * Return a unique string for a certain set of strings
     *
     * @param name      the base name
     * @param set       the set of names already in use
     * @return the unique name
     */
    public static <T> String getUniqueName(String name, Set<String> set) {
        // Tries name, then name_1, name_2, and so on; e.g. with {"a","a_1"} in use, "a" gives
        // "a_2".
        String newName = name;
        int suf = 1;
        while (set.contains(newName)) {
            newName = name + "_" + (suf++);
        }
        // The result is not added to set; the caller must add it to get a different name next
        // time.
        return newName;
    }

    /**
     * Concat multiple strings to StringBuffer.
     *
     * @param out the output buffer to contain the concat result
     * @param strs the input param
     * @return the buffer contain the concat result
     */
    public static StringBuffer concat(StringBuffer out, String... strs) {
        // Appends in argument order; a null entry appends "null".
        for (String str : strs) {
            out.append(str);
        }
        return out;
    }

    /**
     * Concat multiple buffers to StringBuffer.
     *
     * @param out the output buffer to contain the concat result
     * @param strs the input param
     * @return the buffer contain the concat result
     */
    public static StringBuffer concat(StringBuffer out, StringBuffer... strs) {
        for (StringBuffer str : strs) {
            out.append(str);
        }
        return out;
    }

    /**
     * Get bouding box of two rectangles
     *
     * @param rect1 first rectangle
     * @param rect2 second rectangle
     * @return bounding box of two rectangles
     */
    public static Rectangle getBBox(Rectangle rect1, Rectangle rect2) {
        // Assumes each rectangle's lower-left lies below and left of its upper-right. Example:
        // corners (0,0)-(2,2) and (1,-1)-(3,1) give (0,-1)-(3,2).
        int left = CommonUtils.minX(rect1.getLowerLeft(), rect2.getLowerLeft());
        int bottom = CommonUtils.minY(rect1.getLowerLeft(), rect2.getLowerLeft());
        int right = CommonUtils.maxX(rect1.getUpperRight(), rect2.getUpperRight());
        int top = CommonUtils.maxY(rect1.getUpperRight(), rect2.getUpperRight());
        
        return new Rectangle(left, bottom, right, top);
    }
}
