package com.lansabex.tools.mc.jj;

/**
 * A SpiceParser over a CharStream, such as gds.BinaryStream over the bytes of
 * a netlist file: the offsets of each Subckt are byte offsets into them.
 */
public class SpiceParser2 extends SpiceParser {

    public SpiceParser2(CharStream cs) {
        super(cs);
    }
}
