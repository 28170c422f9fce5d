/*
 * Parses Spice subckts from a stream. The parser is built on the raw stream, not on this filter,
 * and closing this object also closes the underlying stream.
 */
package com.lansabex.tools.mc.spice;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.SpiceParser;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SpiceInputStream extends FilterInputStream {

    private SpiceParser parser;

    public SpiceInputStream(InputStream in) {
        super(in);
        parser = new SpiceParser(in);
    }

    public Subckt readSubckt() throws ParseException {
        return parser.subckt();
    }

}
