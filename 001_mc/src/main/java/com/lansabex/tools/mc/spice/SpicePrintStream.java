/*
 * Tracks in count how many columns the current line has used. writePort and writeInstance reset
 * count to the length of their leading keyword and then emit each token through printWrap. Output
 * written through the ordinary print methods does not update count, so wrapping is correct only
 * within these writer methods.
 */
package com.lansabex.tools.mc.spice;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Spice format stream writer. Write Spice commands with lines being within 80
 * characters long.
 */
public class SpicePrintStream extends PrintStream {

    private static final int MAX_COLUMN = 80;
    private int count = 0;

    public SpicePrintStream(OutputStream out) {
        super(out);
    }

    /**
     * Wraps before a token that would pass the column limit. For example, with count at 78 and the
     * token " abc", count becomes 82, so the line breaks, "+" starts the continuation, and count
     * becomes 5. A single token longer than the limit is still printed whole.
     */
    private void printWrap(String s) {
        count += s.length();
        if (count > MAX_COLUMN) {
            println();
            print("+");
            count = s.length() + 1;
        }
        print(s);
    }

    public void writePort(String name, List<String> ports) {
        String s = ".subckt " + name;
        count = s.length();
        print(".subckt " + name);
        for (String port : ports) {
            printWrap(" " + port);
        }
        println();
    }

    public void writeEnds(String name) {
        // Resets the column count because the .ends line stands alone.
        count = 0;
        println(".ends " + name);
    }

    public void writeInstance(String instName, List<String> instNets, String refName) throws IOException {
        String s = "x" + instName;
        count = s.length();
        print(s);
        for (String instNet : instNets) {
            printWrap(" " + instNet);
        }
        printWrap(" " + refName);
        println();
    }
}
